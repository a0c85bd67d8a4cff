/*
 * Runs the sign-in screen: it validates the email and password fields as the user types, sends
 * password and social sign-in requests to SignInViewModel, and handles the results through the
 * SignInView callbacks it overrides. Every successful sign-in ends in navigateAfterSignIn, which
 * picks a destination from flags read from the fragment arguments. When a social account is not
 * found, the fragment stores the token details on SignUpConsentFragment, fetches consent, then
 * subscribes to the consent sheet's subjects and shows it in frame_auth. SocialLoginConfig decides
 * which social buttons are visible and which ConstraintSet rearrangement is applied to
 * socialLayout. Rx subscriptions are collected in pendingActions, a container inherited from the
 * base class.
 */
package com.quavebex.dominos.ui.main.auth.signIn

import android.graphics.Typeface
import android.text.method.LinkMovementMethod
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.setFragmentResult
import bundle.BundleFactory
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.auth.ConsentResponse
import com.quavebex.dominos.io.models.auth.ForgotPasswordRequest
import com.quavebex.dominos.io.models.auth.SignInRequest
import com.quavebex.dominos.io.models.auth.SignInResponse
import com.quavebex.dominos.io.models.auth.SignUpRequest
import com.quavebex.dominos.io.models.auth.SocialSignInRequest
import com.quavebex.dominos.ui.base.BaseFragment
import com.quavebex.dominos.ui.main.auth.forgotPassword.ForgotPasswordFragment
import com.quavebex.dominos.ui.main.auth.forgotPassword.openEmail.OpenEmailFragment
import com.quavebex.dominos.ui.main.auth.signUp.consent.SignUpConsentFragment
import databinding.FragmentSignInBinding
import extensions.getText as getInputText
import extensions.setValidation
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import logging.LogUtil as ErrorLogging
import org.koin.androidx.viewmodel.ext.android.viewModel
import utils.SocialLoginConfig
import utils.ClickUtils

/**
 * The fragment is its own SignInView, so the view model's callbacks arrive at the overrides below.
 */
class SignInFragment : BaseFragment<FragmentSignInBinding, SignInView, SignInViewModel>(), SignInView {

    /**
     * Both flags are read from the arguments in onViewReady and consulted in navigateAfterSignIn,
     * where the game flag is checked before the loyalty flag.
     */
    private var openedFromGame = false
    private var openedFromLoyalty = false

    /**
     * Koin resolves this lazily, and createPresenter returns the same instance on every call, so
     * every request and observer in this class reaches one view model.
     */
    private val signInViewModel: SignInViewModel by viewModel()

    override fun createPresenter(): SignInViewModel = signInViewModel

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentSignInBinding =
        FragmentSignInBinding.inflate(inflater, container, false)

    /**
     * Runs only in row mode, and both branches can apply: state one runs first and state four runs
     * second. Each clones the current socialLayout constraints, so state four builds on the result
     * of state one.
     */
    private fun applyOptionalLayouts() {
        with(SocialLoginConfig) {
            if (isSocialRowEnabled()) {
                if (!isThirdSocialEnabled()) applyLayoutStateOne()
                if (!isFirstSocialEnabled()) applyLayoutStateFour()
            }
        }
    }

    /**
     * In column mode, state two is used when the third provider is enabled and state three
     * otherwise.
     */
    private fun applyLayoutByMode() {
        with(SocialLoginConfig) {
            if (isSocialColumnEnabled()) { if (isThirdSocialEnabled()) applyLayoutStateTwo() else applyLayoutStateThree() }
        }
    }

    private fun setStatusText(text: String) { binding?.headerTitle?.text = text }

    /**
     * If the arguments are null, the elvis operator makes each flag false. A missing key also
     * gives false, because getBoolean defaults to false.
     */
    override fun onViewReady() {
        super.onViewReady()
        observeViewModel(); bindFormValidation(); bindClickListeners(); refreshLayoutVisibility()
        setStatusText(resources.getString(R.string.error_button_login))
        openedFromGame = arguments?.getBoolean("open_from_game") ?: false
        openedFromLoyalty = arguments?.getBoolean("open_from_loyalty") ?: false
    }

    /**
     * The back button only serves as the view whose window the keyboard is hidden from.
     */
    override fun hideLoading() { super.hideLoading(); binding?.backButton?.let { hideKeyboardFor(it) } }

    override fun onSignInCancelled() { super.onSignInCancelled() }

    /**
     * The token, nonce and provider are written to static fields on SignUpConsentFragment, so they
     * outlive this call. fetchConsent then reports back through onConsentReceived or
     * onConsentError.
     */
    override fun onSocialAccountNotFound(socialType: String, token: String, nonce: ByteArray?) {
        super.onSocialAccountNotFound(socialType, token, nonce)
        val consent = SignUpConsentFragment()
        SignUpConsentFragment.socialToken = token; SignUpConsentFragment.socialAuthArray = nonce; SignUpConsentFragment.socialProvider = socialType; this.consent = consent
        createPresenter().fetchConsent("")
    }

    /**
     * The username text is passed as the mobile number to prefill sign-up.
     */
    override fun onUserNotRegistered() {
        super.onUserNotRegistered()
        screenNavigator?.openSignUp(SignUpRequest(mobile = binding?.userNameEditText?.text?.toString()), false)
    }

    override fun onSignInSuccess(signInResponse: SignInResponse) {
        super.onSignInSuccess(signInResponse)
        navigateAfterSignIn()
    }

    /**
     * A "facebook" type puts the token in tokenForFacebook, and every other type puts it in token.
     * The nonce is attached in both cases.
     */
    override fun onSocialTokenReceived(type: String, token: String?, nonce: ByteArray?) {
        super.onSocialTokenReceived(type, token, nonce)
        val request = SocialSignInRequest()
        if (type == "facebook") request.tokenForFacebook = token
        else request.token = token
        request.authArray = nonce
        createPresenter().socialSignIn(type, request)
    }

    override fun showError(error: String) { errorReporter?.showError(error) }

    /**
     * consentResponse must be assigned before observeConsent, because observeConsent copies it
     * onto the sheet. The subscriptions are in place before the sheet is shown.
     */
    override fun onConsentReceived(response: ConsentResponse?) {
        super.onConsentReceived(response); consentResponse = response; observeConsent(); showConsentSheet()
    }

    override fun onSignInError(errorMessage: String) {
        super.onSignInError(errorMessage)
        errorReporter?.showError(errorMessage)
    }

    override fun onConsentError(message: String?) { super.onConsentError(message) }

    override fun onSignInResponse(response: SignInResponse?) { super.onSignInResponse(response) }

    /**
     * Returns without subscribing if no consent sheet was built. backPressedSubject leads to
     * sign-up, privacyMoreSubject leads home, and signInSuccessSubject closes auth. Each
     * disposable goes into pendingActions.
     */
    private fun observeConsent() {
        val consentSheet = consent ?: return
        SignUpConsentFragment.signUpRequest = signUpRequest
        SignUpConsentFragment.currentConsent = consentResponse
        pendingActions.add(consentSheet.backPressedSubject.doOnNext { submitSignUpOnConsent(consentSheet, it) }.subscribe())
        pendingActions.add(consentSheet.privacyMoreSubject.doOnNext { onSignUpConsentCancelled(consentSheet, it) }.subscribe())
        pendingActions.add(consentSheet.signInSuccessSubject.doOnNext { onSignUpConsentDismissed(consentSheet, it) }.subscribe())
    }

    /**
     * Opens sign-up with the fragment's signUpRequest through the sheet's own navigator.
     */
    private fun submitSignUpOnConsent(consentSheet: SignUpConsentFragment, confirmed: Boolean) {
        val request = signUpRequest
        hideLoading()
        consentSheet.screenNavigator?.openSignUp(request)
    }

    private fun onSignUpConsentCancelled(consentSheet: SignUpConsentFragment, pressedBack: Boolean) {
        hideLoading()
        consentSheet.screenNavigator?.openHome()
    }

    private fun onSignUpConsentDismissed(consentSheet: SignUpConsentFragment, signedIn: Boolean) {
        hideLoading()
        consentSheet.screenNavigator?.closeAuth()
    }

    /**
     * The terms text gets LinkMovementMethod so that links embedded in it respond to taps.
     */
    private fun bindClickListeners() {
        bindSecondaryButtons()
        binding?.backButton?.let { ClickUtils.bindClick(it) { onBackClicked() } }
        binding?.dismissButton?.let { ClickUtils.bindClick(it) { onDismissClicked() } }
        binding?.forgotPasswordText?.let { ClickUtils.bindClick(it) { onForgotPasswordClicked() } }
        binding?.signInButton?.let { ClickUtils.bindClick(it) { onSignInClicked() } }
        binding?.skipText?.let { ClickUtils.bindClick(it) { onGuestContinueClicked() } }
        binding?.termsText?.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * super<SignInView> calls the interface's implementation instead of BaseFragment's. The
     * provider type is tracked before the same navigation that password sign-in uses.
     */
    override fun onSocialSignInSuccess(type: String) { super<SignInView>.onSocialSignInSuccess(type); tracker?.trackSocialLogin(type); navigateAfterSignIn() }

    private fun onGuestContinueClicked() {
        hideLoading(); screenNavigator?.continueAsGuest()
    }

    /**
     * The back navigation runs on childFragmentManager, where the auth sheets are placed. The
     * fragment then resets the scroll, passes false to setLoadingState so the overlay container,
     * back button and background are hidden and the footer is shown, and restores the header text.
     */
    private fun onBackClicked() {
        screenNavigator?.navigateBack(childFragmentManager)
        binding?.scrollView?.scrollTo(0, 0); setLoadingState(hidden = false)
        setStatusText(resources.getString(R.string.error_button_login))
    }

    private fun onDismissClicked() {
        binding?.scrollView?.let { hideKeyboardFor(it) }; hideLoading()
    }

    /**
     * Passing true shows the overlay container, back button and background and hides the footer
     * before the forgot-password sheet goes into frame_auth.
     */
    private fun onForgotPasswordClicked() {
        setLoadingState(hidden = true); showForgotPassword()
    }

    /**
     * Both values are trimmed. If the binding is gone they become null and are still sent. Whether
     * the button can be clicked at all is decided by bindFormValidation.
     */
    private fun onSignInClicked() {
        val email = binding?.userNameInput?.getInputText()?.trim()?.toString()
        val password = binding?.passwordInput?.getInputText()?.trim()?.toString()
        val request = SignInRequest(email, password)
        requestSignIn(request)
    }

    private fun hideErrorBanner() { binding?.errorBanner?.visibility = View.GONE }

    /**
     * The error banner is hidden on every call. Each provider button's visibility follows its own
     * flag before the layout adjustments are applied.
     */
    private fun refreshLayoutVisibility() {
        hideErrorBanner()
        if (SocialLoginConfig.isSocialLoginEnabled()) {
            binding?.socialLayout?.visibility = View.VISIBLE
            binding?.socialLayout?.visibility = if (SocialLoginConfig.isSocialLoginEnabled()) View.VISIBLE else View.GONE
            binding?.secondSocialButton?.visibility = if (SocialLoginConfig.isSecondSocialEnabled()) View.VISIBLE else View.GONE
            binding?.firstSocialButton?.visibility = if (SocialLoginConfig.isFirstSocialEnabled()) View.VISIBLE else View.GONE
            binding?.thirdSocialButton?.visibility = if (SocialLoginConfig.isThirdSocialEnabled()) View.VISIBLE else View.GONE
            applyOptionalLayouts(); applyLayoutByMode()
        } else {
            binding?.socialLayout?.visibility = View.GONE
        }
    }

    /**
     * Passing true shows frameContainer, backButton and backgroundView and hides the footer, and
     * passing false does the reverse. The back button is re-enabled in both cases.
     */
    private fun setLoadingState(hidden: Boolean) {
        binding?.frameContainer?.visibility = if (hidden) View.VISIBLE else View.GONE
        binding?.backButton?.visibility = if (hidden) View.VISIBLE else View.GONE
        binding?.backButton?.isEnabled = true
        binding?.backgroundView?.visibility = if (hidden) View.VISIBLE else View.GONE
        setFooterVisible(!hidden)
    }

    private fun setFooterVisible(visible: Boolean) { binding?.footerLayout?.visibility = if (visible) View.VISIBLE else View.GONE }

    /**
     * initSocialSignIn runs before the buttons are bound. The first two buttons request a provider
     * token, while the third closes this screen and opens sign-up with the loyalty flag.
     */
    private fun bindSecondaryButtons() {
        initSocialSignIn()
        binding?.firstSocialButton?.let { ClickUtils.bindClick(it) { onFirstButtonClicked() } }
        binding?.secondSocialButton?.let { ClickUtils.bindClick(it) { onSecondButtonClicked() } }
        binding?.thirdSocialButton?.let { ClickUtils.bindClick(it) { onThirdButtonClicked() } }
    }

    private fun onFirstButtonClicked() { requestSocialToken(SocialLoginConfig.FIRST_PROVIDER) }
    private fun onSecondButtonClicked() { requestSocialToken(SocialLoginConfig.SECOND_PROVIDER) }
    private fun onThirdButtonClicked() { closeScreen(); screenNavigator?.showSignUp(openedFromLoyalty) }

    /**
     * Both LiveData sources use the fragment as lifecycle owner, with observers owned by the view
     * model.
     */
    private fun observeViewModel() {
        val presenter = createPresenter()
        val data = presenter.stateHolder()
        data.state().observe(this, presenter.stateObserver)
        data.data().observe(this, presenter.replyObserver)
    }

    /**
     * Returns with nothing bound if the binding is null. The username must match the email
     * pattern, and the password only needs to be non-empty after trimming.
     */
    private fun bindFormValidation() {
        val viewBinding = binding ?: return
        val disposables = pendingActions

        val usernameField = viewBinding.userNameInput
        val usernameError = getString(R.string.error_email_mobile_blank)
        val usernameEditText = usernameField.editText
        // A missing EditText yields Flowable.just(true), so combineLatest treats that field as
        // valid.
        val usernameValid = if (usernameEditText != null) {
            val changes = RxTextView.textChanges(usernameEditText)
                .map { text: CharSequence -> Patterns.EMAIL_ADDRESS.matcher(text.toString().trim()).matches() }
                .debounce(100, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
            changes.subscribe({ valid ->
                // A blank field clears the error instead of flagging it
                if (usernameEditText.text.toString().trim().isBlank()) {
                    usernameField.setValidation(true, "")
                } else {
                    usernameField.setValidation(valid, usernameError)
                }
                usernameEditText.typeface = Typeface.DEFAULT
            }, { })
            // This is a second subscription to the same cold chain, turned into a Flowable for
            // combineLatest, and DROP discards values the consumer cannot yet take.
            changes.toFlowable(BackpressureStrategy.DROP)
        } else {
            Flowable.just(true)
        }

        val passwordField = viewBinding.passwordInput
        val passwordError = getString(R.string.error_password_blank)
        val passwordEditText = passwordField.editText
        // Same structure as the username field, with a non-empty check in place of the email
        // pattern.
        val passwordValid = if (passwordEditText != null) {
            val changes = RxTextView.textChanges(passwordEditText)
                .map { text: CharSequence -> text.toString().trim().isNotEmpty() }
                .debounce(100, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
            // A blank password clears the error rather than showing it.
            changes.subscribe({ valid ->
                if (passwordEditText.text.toString().trim().isBlank()) {
                    passwordField.setValidation(true, "")
                } else {
                    passwordField.setValidation(valid, passwordError)
                }
                passwordEditText.typeface = Typeface.DEFAULT
            }, { })
            changes.toFlowable(BackpressureStrategy.DROP)
        } else {
            Flowable.just(true)
        }

        // combineLatest waits for one value from each field. textChanges emits the current text on
        // subscription, so the button state is set about 100 ms after binding. For example, a
        // valid email with an empty password gives false, and the button is disabled.
        val all = Flowable.combineLatest(
            usernameValid, passwordValid
        ) { t1: Boolean, t2: Boolean -> t1 && t2 }
            .observeOn(AndroidSchedulers.mainThread())

        // The button follows the combined value, and stream errors are logged instead of crashing.
        disposables.add(all.subscribe(
            { viewBinding.signInButton.isEnabled = it },
            { ErrorLogging.log(it) }
        ))
    }

    /**
     * The game flag wins over the loyalty flag. In the loyalty case the fragment sets a result
     * under key "38" with an empty bundle instead of navigating itself.
     */
    private fun navigateAfterSignIn() {
        hideLoading()
        when {
            openedFromGame -> screenNavigator?.returnToGame()
            openedFromLoyalty -> setFragmentResult("38", BundleFactory.bundleOf())
            else -> screenNavigator?.closeAuth()
        }
    }

    private fun requestSignIn(request: SignInRequest) { createPresenter().signIn(request) }

    /**
     * The overlay is shown before the early returns, so it stays visible even when no sheet is
     * displayed. The loyalty flag is read again from the arguments, with false as the default.
     */
    private fun showConsentSheet() {
        setLoadingState(hidden = true)
        val consentSheet = consent ?: return
        val screenNavigator = screenNavigator ?: return
        val fromLoyalty = (arguments?.get("open_from_loyalty") ?: false) as Boolean
        screenNavigator.showConsent(childFragmentManager, consentSheet, R.id.frame_auth, fromLoyalty)
    }

    /**
     * Switches the header to the forgot-password title. Each request the sheet emits is passed on
     * to the open-email screen.
     */
    private fun showForgotPassword() {
        setStatusText(resources.getString(R.string.b_forgot_password))
        val forgotPasswordSheet = ForgotPasswordFragment()
        forgotPasswordSheet.resultSubject.doOnNext { forwardForgotPasswordRequest(it) }.subscribe()
        screenNavigator?.showForgotPassword(childFragmentManager, forgotPasswordSheet, R.id.frame_auth)
    }

    private fun forwardForgotPasswordRequest(request: ForgotPasswordRequest) {
        showOpenEmail(request)
    }

    /**
     * The request is stored statically through save before the sheet is shown.
     */
    private fun showOpenEmail(request: ForgotPasswordRequest) {
        val openEmailSheet = OpenEmailFragment()
        OpenEmailFragment.save(request)
        screenNavigator?.showOpenEmail(childFragmentManager, openEmailSheet, R.id.frame_auth)
    }

    /**
     * tvOr is tied to the start of view_left, and a bias of 1 pushes it toward that edge.
     * view_right starts at view_left's start with a bias of 0. The margins passed to connect are
     * in pixels.
     */
    private fun applyLayoutStateOne() { val c = ConstraintSet(); c.clone(binding?.socialLayout); c.connect(R.id.tvOr, ConstraintSet.TOP, R.id.guideline, ConstraintSet.BOTTOM, 20); c.connect(R.id.tvOr, ConstraintSet.END, R.id.view_left, ConstraintSet.START, 10); c.connect(R.id.tvOr, ConstraintSet.START, R.id.screen, ConstraintSet.START, 0); c.setHorizontalBias(R.id.tvOr, 1f); c.connect(R.id.view_right, ConstraintSet.TOP, R.id.guideline, ConstraintSet.BOTTOM, 20); c.connect(R.id.view_right, ConstraintSet.START, R.id.view_left, ConstraintSet.START, 10); c.connect(R.id.view_right, ConstraintSet.END, R.id.screen, ConstraintSet.END, 0); c.setHorizontalBias(R.id.view_right, 0f); c.applyTo(binding?.socialLayout) }
    /**
     * This matches state one, except that tvCancelButton takes the place of view_right.
     */
    private fun applyLayoutStateTwo() { val c = ConstraintSet(); c.clone(binding?.socialLayout); c.connect(R.id.tvOr, ConstraintSet.TOP, R.id.guideline, ConstraintSet.BOTTOM, 20); c.connect(R.id.tvOr, ConstraintSet.END, R.id.view_left, ConstraintSet.START, 10); c.connect(R.id.tvOr, ConstraintSet.START, R.id.screen, ConstraintSet.START, 0); c.setHorizontalBias(R.id.tvOr, 1f); c.connect(R.id.tvCancelButton, ConstraintSet.TOP, R.id.guideline, ConstraintSet.BOTTOM, 20); c.connect(R.id.tvCancelButton, ConstraintSet.START, R.id.view_left, ConstraintSet.START, 10); c.connect(R.id.tvCancelButton, ConstraintSet.END, R.id.screen, ConstraintSet.END, 0); c.setHorizontalBias(R.id.tvCancelButton, 0f); c.applyTo(binding?.socialLayout) }
    /**
     * tvOr is tied to both screen edges, and a bias of 0.5 centres it below the guideline.
     */
    private fun applyLayoutStateThree() { val c = ConstraintSet(); c.clone(binding?.socialLayout); c.connect(R.id.tvOr, ConstraintSet.TOP, R.id.guideline, ConstraintSet.BOTTOM, 20); c.connect(R.id.tvOr, ConstraintSet.START, R.id.screen, ConstraintSet.START, 0); c.connect(R.id.tvOr, ConstraintSet.END, R.id.screen, ConstraintSet.END, 0); c.setHorizontalBias(R.id.tvOr, 0.5f); c.applyTo(binding?.socialLayout) }
    /**
     * view_right sits 20 below the guideline, and its start and end are aligned with view_left's,
     * so it matches view_left horizontally.
     */
    private fun applyLayoutStateFour() { val c = ConstraintSet(); c.clone(binding?.socialLayout); c.connect(R.id.view_right, ConstraintSet.TOP, R.id.guideline, ConstraintSet.BOTTOM, 20); c.connect(R.id.view_right, ConstraintSet.START, R.id.view_left, ConstraintSet.START, 0); c.connect(R.id.view_right, ConstraintSet.END, R.id.view_left, ConstraintSet.END, 0); c.applyTo(binding?.socialLayout) }
}
