/*
 * Runs a sign-up screen with two routes. The email route checks seven form fields as the user
 * types, writes each trimmed value into signUpRequest, and on submit opens the consent child
 * fragment once consent data has loaded. The social route asks for a provider token, sends it
 * through the view model's signInWithSocial, and then either goes to the landing screen or, for a
 * new social account, stores the token in SignUpConsentFragment's static fields before opening
 * consent. onViewReady sets everything up in order: observers, consent fetch, click and validation
 * bindings, initial UI, and the consent fragment instance. The password flags and formValid are
 * shared between the reactive validators and submitForm.
 */
package com.quavebex.dominos.ui.main.auth.signUp

import android.app.DatePickerDialog
import android.graphics.Typeface
import android.text.method.LinkMovementMethod
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintSet
import bindings.SignUpBinding
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.auth.ConsentResponse
import com.quavebex.dominos.io.models.auth.SocialSignInRequest
import com.quavebex.dominos.io.models.countryCode.CountryCode
import com.quavebex.dominos.ui.base.BaseFragment
import com.quavebex.dominos.ui.base.MvpView
import com.quavebex.dominos.ui.main.auth.signUp.consent.SignUpConsentFragment
import com.quavebex.dominos.ui.main.profile.details.countryCode.CountryCodeFragment
import extensions.getText
import extensions.setValidation
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import logging.LogUtil
import org.koin.androidx.viewmodel.ext.android.viewModel
import com.jakewharton.rxbinding2.widget.RxTextView.textChanges as observeTextChanges
import textutils.isPasswordComplex
import textutils.setupTextInput
import utils.ArgumentsImageHelper
import utils.ClickUtils
import utils.ConnectivityChecker
import utils.FeatureFlags

/**
 * Acts as its own MvpView, so the view model's callbacks (consent loaded or failed, social sign-in
 * or sign-up, errors) arrive at the overrides below.
 */
class SignUpFragment : BaseFragment<SignUpBinding, MvpView, SignUpViewModel>(), MvpView {

    /**
     * Resolved lazily by Koin on first access; createPresenter returns this same instance, so
     * every createPresenter() call uses one view model.
     */
    private val viewModel: SignUpViewModel by viewModel<SignUpViewModel>()

    /**
     * True when the trimmed password is longer than PASSWORD_MIN_LENGTH. Change it only through
     * setPasswordLengthValid, which also updates the check icon.
     */
    private var passwordLengthValid = false

    /**
     * Holds the result of isPasswordComplex for the current password. Change it only through
     * setPasswordComplexityValid.
     */
    private var passwordComplexityValid = false

    /**
     * True when the password and confirmation are equal and not empty. Both password observables
     * write it through setPasswordMatchValid.
     */
    private var passwordMatchValid = false

    /**
     * Written only by the combineLatest subscriber in bindValidation: the AND of all seven field
     * results as of the last debounced change.
     */
    private var formValid = false

    /**
     * Read from the "open_from_loyalty" argument at the end of onViewReady. It makes the birth
     * date required and is forwarded to the consent screen.
     */
    private var openedFromLoyalty = false

    override fun isAuthScreen(): Boolean = true

    /**
     * The screen closes before the login type is saved and the landing screen is shown.
     */
    override fun onSocialSignInSuccess(type: String) {
        closeScreen()
        appPreferences?.socialLoginType = type
        screenNavigator?.showLandingAfterAuth()
    }

    /**
     * A social account that is not yet registered. The token, auth bytes and provider are parked
     * in SignUpConsentFragment's static fields for the consent step to use, and then consent
     * opens.
     */
    override fun onSocialSignUp(socialType: String, token: String, authArray: ByteArray?) {
        super<MvpView>.onSocialSignUp(socialType, token, authArray)

        SignUpConsentFragment.socialToken = token
        SignUpConsentFragment.socialAuthArray = authArray
        SignUpConsentFragment.socialProvider = socialType
        proceedToConsent()
    }

    /**
     * Progress is shown first. If consent is null, nothing navigates and the progress layout stays
     * visible. consent is assigned in onViewReady.
     */
    private fun proceedToConsent() {
        // Swaps the form for the progress layout and changes the title to the consents title. The
        // reload button on that layout undoes this.
        setProgressVisible(true)
        consent?.let {
            screenNavigator?.showSignUpConsent(
                childFragmentManager,
                it,
                R.id.signUpCont,
                openedFromLoyalty
            )
        }
    }

    /**
     * "facebook" tokens go in tokenForFacebook. Every other provider ("googleplus", "apple") uses
     * token. The auth bytes are passed through unchanged.
     */
    override fun onSocialTokenReceived(type: String, token: String?, authArray: ByteArray?) {
        super.onSocialTokenReceived(type, token, authArray)
        val socialSignInRequest = SocialSignInRequest()
        if (type == "facebook") {
            socialSignInRequest.tokenForFacebook = token
        } else {
            socialSignInRequest.token = token
        }
        socialSignInRequest.authArray = authArray
        createPresenter().signInWithSocial(type, socialSignInRequest)
    }

    override fun onSignUpError(error: String) {
        errorReporter?.showError(error)
    }

    override fun createPresenter(): SignUpViewModel = viewModel

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): SignUpBinding {
        return SignUpBinding.inflate(inflater, container, false)
    }

    /**
     * Order matters. Observers are attached before fetchConsent so its result is delivered.
     * bindClickListeners calls bindButtons, which calls initSocialSignIn before any social button
     * can be tapped.
     */
    override fun onViewReady() {
        super.onViewReady()
        observeViewModel()
        initAuthScreen()
        // The consent loader stays visible until onConsentLoaded or onConsentFailed hides it.
        binding?.consentLoader?.root?.visibility = View.VISIBLE
        createPresenter().fetchConsent("")
        bindClickListeners()
        bindValidation()
        initializeUiState()
        // observeConsentResults returns early while consent is null, so this instance must exist
        // before a consent response is handled.
        consent = SignUpConsentFragment()
        binding?.headerImage?.let { view ->
            ArgumentsImageHelper.loadFromArguments(view, arguments, true)
        }
        // This is assigned after bindValidation has run. The birth-date validator reads it on
        // every change, but its showErrors flag was computed when it was bound.
        openedFromLoyalty = arguments?.getBoolean("open_from_loyalty") ?: false
    }

    /**
     * Both LiveData streams use this fragment as lifecycle owner, so observation stops when the
     * fragment is destroyed. The observers come from the presenter.
     */
    private fun observeViewModel() {
        val presenter = createPresenter()
        val liveDataPair = presenter.getLiveDataPair()
        liveDataPair.first.observe(this, presenter.successObserver())
        liveDataPair.second.observe(this, presenter.errorObserver())
    }

    /**
     * Only hides the loader. consentResponse keeps its previous value, so hasConsentOptions can
     * still be null and submitForm will refetch.
     */
    override fun onConsentFailed(message: String?) {
        super<MvpView>.onConsentFailed(message)
        binding?.consentLoader?.root?.visibility = View.GONE
    }

    /**
     * Stores the response that submitForm checks through hasConsentOptions, then wires the consent
     * fragment's outcomes.
     */
    override fun onConsentLoaded(response: ConsentResponse?) {
        super<MvpView>.onConsentLoaded(response)
        binding?.consentLoader?.root?.visibility = View.GONE
        consentResponse = response
        observeConsentResults()
    }

    /**
     * Hides the keyboard using the reload view before the base class closes the screen.
     */
    override fun closeScreen() {
        binding?.reload?.let { hideKeyboardFor(it) }
        super.closeScreen()
    }

    /**
     * Copies the current request and consent response into SignUpConsentFragment's statics. It
     * then subscribes to the consent fragment's four outcome subjects, and each one closes this
     * screen and navigates with the child's own screenNavigator.
     */
    private fun observeConsentResults() {
        val consentFragment = consent ?: return
        SignUpConsentFragment.signUpRequest = signUpRequest
        SignUpConsentFragment.currentConsent = consentResponse

        consentFragment.backPressedSubject
            .doOnNext {
                // The request is captured before closeScreen runs and then passed to the
                // verification screen.
                val request = signUpRequest
                closeScreen()
                consentFragment.screenNavigator?.showVerification(request)
            }
            .subscribe()

        consentFragment.continueSubject
            .doOnNext {
                closeScreen()
                consentFragment.screenNavigator?.showLandingAfterAuth()
            }
            .subscribe()

        // The privacy "more" outcome leads to the sign-in screen, not the landing screen.
        consentFragment.privacyMoreSubject
            .doOnNext {
                closeScreen()
                consentFragment.screenNavigator?.showSignIn()
            }
            .subscribe()

        consentFragment.signInSuccessSubject
            .doOnNext {
                closeScreen()
                consentFragment.screenNavigator?.showLandingAfterAuth()
            }
            .subscribe()
    }

    /**
     * All clicks go through ClickUtils.bindClick. Social buttons and birthday pickers are set up
     * first, in bindButtons.
     */
    private fun bindClickListeners() {
        bindButtons()

        binding?.signUpBack?.let {
            ClickUtils.bindClick(it) {
                closeScreen()
            }
        }

        // Reload returns from the progress state to the form, scrolled back to the top.
        binding?.reload?.let {
            ClickUtils.bindClick(it) {
                binding?.scrollView?.scrollTo(0, 0)
                setProgressVisible(false)
            }
        }

        // The picker reports back through CountryCodeListener, which updates signUpRequest and the
        // label.
        binding?.countryCode?.let {
            ClickUtils.bindClick(it) {
                screenNavigator?.showCountryCodePicker(CountryCodeListener())
            }
        }

        binding?.signInAction?.let {
            ClickUtils.bindClick(it) { navigateToSignIn() }
        }

        binding?.signUpAction?.let {
            ClickUtils.bindClick(it) { submitForm() }
        }

        // On the keyboard's Done action the keyboard is hidden. Returning false lets the default
        // Done handling still run.
        binding?.passwordVerifyInput?.editText?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                binding?.scrollView?.let { hideKeyboardFor(it) }
            }
            false
        }

        // Makes links inside the terms text clickable.
        binding?.terms?.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * One switch for two states. true shows the progress layout, reload button and spinner and
     * hides the form. false does the reverse. reload is re-enabled either way.
     */
    private fun setProgressVisible(visible: Boolean) {
        binding?.progressLayout?.visibility = if (visible) View.VISIBLE else View.GONE
        binding?.reload?.visibility = if (visible) View.VISIBLE else View.GONE
        binding?.reload?.isEnabled = true
        binding?.progress?.visibility = if (visible) View.VISIBLE else View.GONE

        setScrollVisible(!visible)
        binding?.signUp?.text = resources.getString(
            if (visible) R.string.sign_up_consents_title else R.string.sign_up_title
        )
    }

    private fun setScrollVisible(visible: Boolean) {
        binding?.scrollView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Sets up the initial UI. The bdInvalid view depends on the mobile-required flag, and the
     * country code views and social-login views depend on other flags.
     */
    private fun initializeUiState() {
        binding?.birthdayInput?.visibility = View.VISIBLE
        binding?.bdInvalid?.visibility =
            if (FeatureFlags.isMobileRequired()) View.VISIBLE else View.GONE

        binding?.status?.let {
            setupTextInput(it, "")
        }

        val requireContext = requireContext()
        // With a null result, both country code views are hidden and signUpRequest.countryCode is
        // never set here.
        val countryCode = ConnectivityChecker.getCountryCode(requireContext, "GR")

        countryCode?.let { code ->
            setCountryCodeFrom(code)
        }

        binding?.selectedCountryCode?.visibility =
            if (countryCode != null) View.VISIBLE else View.GONE
        binding?.countryCode?.visibility =
            if (countryCode != null) View.VISIBLE else View.GONE

        // The social buttons and their constraint changes are handled only when social login is
        // enabled. Otherwise the whole termsCont container is hidden.
        if (FeatureFlags.isSocialLoginEnabled()) {
            binding?.termsCont?.visibility = View.VISIBLE
            binding?.termsCont?.visibility =
                if (FeatureFlags.isSocialLoginEnabled()) View.VISIBLE else View.GONE
            binding?.connectFacebook?.visibility =
                if (FeatureFlags.isFacebookLoginEnabled()) View.VISIBLE else View.GONE
            binding?.connectGmail?.visibility =
                if (FeatureFlags.isGoogleLoginEnabled()) View.VISIBLE else View.GONE
            binding?.connectApple?.visibility =
                if (FeatureFlags.isAppleLoginEnabled()) View.VISIBLE else View.GONE

            // The optional constraints are applied first, then the mobile ones. Each clones the
            // current layout, so a later connect on the same view and side overrides an earlier
            // one.
            applyOptionalFieldConstraints()
            applyMobileConstraints()
        } else {
            binding?.termsCont?.visibility = View.GONE
        }
    }

    /**
     * Shared by the initial detection and the picker. It stores the numeric code as a string in
     * the request and shows the emoji, the code and a trailing marker.
     */
    private fun setCountryCodeFrom(countryCode: CountryCode) {
        binding?.selectedCountryCode?.let(::hideKeyboardFor)
        signUpRequest.countryCode = countryCode.code.toString()
        binding?.selectedCountryCode?.text =
            "${countryCode.emoji} ${countryCode.code} \u25BC"
    }

    // Rearranges the social login buttons when some of them are hidden
    private fun applyOptionalFieldConstraints() {
        // Runs only when the row-alignment flag is set. A missing Apple button and a missing
        // Google button are handled separately, and both can apply one after the other.
        if (!FeatureFlags.shouldAlignSocialRow()) return
        if (!FeatureFlags.isAppleLoginEnabled()) {
            applyConstraintsWithoutMobile()
        }
        if (!FeatureFlags.isGoogleLoginEnabled()) {
            applyConstraintsSocial()
        }
    }

    private fun applyMobileConstraints() {
        // Runs only when the column-alignment flag is set. It picks the layout by whether Apple
        // login is enabled.
        if (!FeatureFlags.shouldAlignSocialColumn()) return
        if (FeatureFlags.isAppleLoginEnabled()) {
            applyConstraintsWithMobile()
        } else {
            applyConstraintsCompact()
        }
    }

    /**
     * Places invalid_signup_email to the left of name_cont, pushed to the end by a bias of 1.0,
     * and invalid_signup_mobile to its right, pushed to the start by a bias of 0.0. Both sit 20 px
     * below email, and ConstraintSet margins are in pixels.
     */
    private fun applyConstraintsWithoutMobile() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(binding?.termsCont)
        constraintSet.connect(
            R.id.invalid_signup_email,
            ConstraintSet.TOP,
            R.id.email,
            ConstraintSet.BOTTOM,
            20
        )
        constraintSet.connect(
            R.id.invalid_signup_email,
            ConstraintSet.END,
            R.id.name_cont,
            ConstraintSet.START,
            10
        )
        constraintSet.connect(
            R.id.invalid_signup_email,
            ConstraintSet.START,
            R.id.the_signup,
            ConstraintSet.START,
            0
        )
        constraintSet.setHorizontalBias(R.id.invalid_signup_email, 1.0f)
        constraintSet.connect(
            R.id.invalid_signup_mobile,
            ConstraintSet.TOP,
            R.id.email,
            ConstraintSet.BOTTOM,
            20
        )
        constraintSet.connect(
            R.id.invalid_signup_mobile,
            ConstraintSet.START,
            R.id.name_cont,
            ConstraintSet.START,
            10
        )
        constraintSet.connect(
            R.id.invalid_signup_mobile,
            ConstraintSet.END,
            R.id.the_signup,
            ConstraintSet.END,
            0
        )
        constraintSet.setHorizontalBias(R.id.invalid_signup_mobile, 0.0f)
        constraintSet.applyTo(binding?.termsCont)
    }

    /**
     * Same left/right split as applyConstraintsWithoutMobile, but the right-hand view is
     * mobile_invalid_cont instead of invalid_signup_mobile.
     */
    private fun applyConstraintsWithMobile() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(binding?.termsCont)
        constraintSet.connect(
            R.id.invalid_signup_email,
            ConstraintSet.TOP,
            R.id.email,
            ConstraintSet.BOTTOM,
            20
        )
        constraintSet.connect(
            R.id.invalid_signup_email,
            ConstraintSet.END,
            R.id.name_cont,
            ConstraintSet.START,
            10
        )
        constraintSet.connect(
            R.id.invalid_signup_email,
            ConstraintSet.START,
            R.id.the_signup,
            ConstraintSet.START,
            0
        )
        constraintSet.setHorizontalBias(R.id.invalid_signup_email, 1.0f)
        constraintSet.connect(
            R.id.mobile_invalid_cont,
            ConstraintSet.TOP,
            R.id.email,
            ConstraintSet.BOTTOM,
            20
        )
        constraintSet.connect(
            R.id.mobile_invalid_cont,
            ConstraintSet.START,
            R.id.name_cont,
            ConstraintSet.START,
            10
        )
        constraintSet.connect(
            R.id.mobile_invalid_cont,
            ConstraintSet.END,
            R.id.the_signup,
            ConstraintSet.END,
            0
        )
        constraintSet.setHorizontalBias(R.id.mobile_invalid_cont, 0.0f)
        constraintSet.applyTo(binding?.termsCont)
    }

    /**
     * Centres invalid_signup_email under email across the full width of the_signup, with a bias of
     * 0.5. The other views keep their constraints.
     */
    private fun applyConstraintsCompact() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(binding?.termsCont)
        constraintSet.connect(
            R.id.invalid_signup_email,
            ConstraintSet.TOP,
            R.id.email,
            ConstraintSet.BOTTOM,
            20
        )
        constraintSet.connect(
            R.id.invalid_signup_email,
            ConstraintSet.START,
            R.id.the_signup,
            ConstraintSet.START,
            0
        )
        constraintSet.connect(
            R.id.invalid_signup_email,
            ConstraintSet.END,
            R.id.the_signup,
            ConstraintSet.END,
            0
        )
        constraintSet.setHorizontalBias(R.id.invalid_signup_email, 0.5f)
        constraintSet.applyTo(binding?.termsCont)
    }

    /**
     * Stacks invalid_signup_mobile under email, spanning exactly the width of name_cont with no
     * margins.
     */
    private fun applyConstraintsSocial() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(binding?.termsCont)
        constraintSet.connect(
            R.id.invalid_signup_mobile,
            ConstraintSet.TOP,
            R.id.email,
            ConstraintSet.BOTTOM,
            20
        )
        constraintSet.connect(
            R.id.invalid_signup_mobile,
            ConstraintSet.START,
            R.id.name_cont,
            ConstraintSet.START,
            0
        )
        constraintSet.connect(
            R.id.invalid_signup_mobile,
            ConstraintSet.END,
            R.id.name_cont,
            ConstraintSet.END,
            0
        )
        constraintSet.applyTo(binding?.termsCont)
    }

    /**
     * Re-binds validation with showErrors true, so blank fields now show errors. Because
     * textChanges emits the current text on subscribe, every field is re-checked. formValid is
     * read right away, so it still holds the result from the earlier combined stream.
     */
    private fun submitForm() {
        bindValidation(true)
        if (isFormValid() && formValid) {
            // hasConsentOptions is null until consent has loaded. Both null and false fall through
            // to the error toast and a fresh consent fetch.
            if (hasConsentOptions() == true) {
                proceedToConsent()
            } else {
                Toast.makeText(context, R.string.error_generic, Toast.LENGTH_LONG).show()
                createPresenter().fetchConsent("")
            }
        }
    }

    /**
     * Returns null when no consent response has been stored yet.
     */
    private fun hasConsentOptions(): Boolean? {
        return consentResponse?.hasOptions()
    }

    /**
     * A null selection from the picker is ignored, and the previous code stays.
     */
    private inner class CountryCodeListener : CountryCodeFragment.OnCountrySelectedListener {
        override fun onCountrySelected(countryCode: CountryCode?) {
            countryCode?.let {
                setCountryCodeFrom(it)
            }
        }
    }

    /**
     * Builds one validator per field. Each validator maps trimmed text to a Boolean, updates
     * signUpRequest, waits out a 100 ms debounce, and then updates that field's error. A field
     * with no EditText counts as always valid (Flowable.just(true)). Each changes stream is
     * subscribed twice, once for the field's error and once inside combineLatest, so its map runs
     * for each subscriber.
     */
    private fun bindValidation(showErrors: Boolean = false) {
        val currentBinding = binding ?: return
        val compositeDisposable = pendingActions

        val firstObservable: Flowable<Boolean> = currentBinding.firstNameInput
            .editText
            ?.let { editText ->
                val input = currentBinding.firstNameInput
                val message = getString(R.string.error_field_invalid)
                val changes = observeTextChanges(editText)
                    .map { value ->
                        val trimmedValue = value.toString().trim()
                        signUpRequest.firstName = trimmedValue
                        trimmedValue.isNotEmpty()
                    }
                    .debounce(100, TimeUnit.MILLISECONDS)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                changes.subscribe(
                    { isValid ->
                        if (editText.text.toString().trim().isBlank() && !showErrors) {
                            input.setValidation(true, "")
                        } else {
                            input.setValidation(isValid, message)
                        }
                        editText.typeface = Typeface.DEFAULT
                    },
                    { throwable ->
                        LogUtil.log(throwable)
                    }
                )
                // DROP discards values the combined stream cannot take yet. The combined stream
                // emits only after every field has emitted at least once.
                changes.toFlowable(BackpressureStrategy.DROP)
            } ?: Flowable.just(true)

        val secondObservable: Flowable<Boolean> = currentBinding.lastNameInput
            .editText
            ?.let { editText ->
                val input = currentBinding.lastNameInput
                val message = getString(R.string.error_field_invalid)
                val changes = observeTextChanges(editText)
                    .map { value ->
                        val trimmedValue = value.toString().trim()
                        signUpRequest.lastName = trimmedValue
                        trimmedValue.isNotEmpty()
                    }
                    .debounce(100, TimeUnit.MILLISECONDS)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                changes.subscribe(
                    { isValid ->
                        if (editText.text.toString().trim().isBlank() && !showErrors) {
                            input.setValidation(true, "")
                        } else {
                            input.setValidation(isValid, message)
                        }
                        editText.typeface = Typeface.DEFAULT
                    },
                    { throwable ->
                        LogUtil.log(throwable)
                    }
                )
                changes.toFlowable(BackpressureStrategy.DROP)
            } ?: Flowable.just(true)

        // Validity here is a match against Android's Patterns.EMAIL_ADDRESS on the trimmed text.
        val thirdObservable: Flowable<Boolean> = currentBinding.emailInput
            .editText
            ?.let { editText ->
                val input = currentBinding.emailInput
                val message = getString(R.string.error_field_invalid)
                val changes = observeTextChanges(editText)
                    .map { value ->
                        val trimmedValue = value.toString().trim()
                        signUpRequest.email = trimmedValue
                        Patterns.EMAIL_ADDRESS.matcher(trimmedValue).matches()
                    }
                    .debounce(100, TimeUnit.MILLISECONDS)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                changes.subscribe(
                    { isValid ->
                        if (editText.text.toString().trim().isBlank() && !showErrors) {
                            input.setValidation(true, "")
                        } else {
                            input.setValidation(isValid, message)
                        }
                        editText.typeface = Typeface.DEFAULT
                    },
                    { throwable ->
                        LogUtil.log(throwable)
                    }
                )
                changes.toFlowable(BackpressureStrategy.DROP)
            } ?: Flowable.just(true)

        val fourthObservable: Flowable<Boolean> = currentBinding.mobileInput
            .editText
            ?.let { editText ->
                val input = currentBinding.mobileInput
                val message = getString(R.string.error_mobile_invalid)
                // Mobile errors on blank input appear only on submit and only when mobile is
                // required.
                val showMobileErrors = showErrors && FeatureFlags.isMobileRequired()
                val changes = observeTextChanges(editText)
                    .map { value ->
                        val trimmedValue = value.toString().trim()
                        // Error display is enabled whenever the number is empty or fails
                        // isValidPhone, whether or not the number is required.
                        currentBinding.mobileInput.isErrorEnabled =
                            trimmedValue.isEmpty() || !ConnectivityChecker.isValidPhone(trimmedValue)
                        signUpRequest.contactPhone = trimmedValue
                        // Parsed as (non-empty AND valid phone) OR not required. When mobile is
                        // optional, an empty or malformed number still counts as valid.
                        trimmedValue.isNotEmpty() &&
                            ConnectivityChecker.isValidPhone(trimmedValue) ||
                            !FeatureFlags.isMobileRequired()
                    }
                    .debounce(100, TimeUnit.MILLISECONDS)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                changes.subscribe(
                    { isValid ->
                        if (editText.text.toString().trim().isBlank() && !showMobileErrors) {
                            input.setValidation(true, "")
                        } else {
                            input.setValidation(isValid, message)
                        }
                        editText.typeface = Typeface.DEFAULT
                    },
                    { throwable ->
                        LogUtil.log(throwable)
                    }
                )
                changes.toFlowable(BackpressureStrategy.DROP)
            } ?: Flowable.just(true)

        val fifthObservable: Flowable<Boolean> = currentBinding.birthdayInput
            .editText
            ?.let { editText ->
                val input = currentBinding.birthdayInput
                val message = getString(R.string.error_field_invalid)
                // Computed once per binding. It uses the value of openedFromLoyalty at the moment
                // bindValidation runs.
                val showBirthDateErrors = showErrors && openedFromLoyalty
                val changes = observeTextChanges(editText)
                    .map { value ->
                        val trimmedValue = value.toString().trim()
                        signUpRequest.birthDate = trimmedValue
                        // The birth date is only required when opened from loyalty
                        trimmedValue.isNotEmpty() || !openedFromLoyalty
                    }
                    .debounce(100, TimeUnit.MILLISECONDS)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                changes.subscribe(
                    { isValid ->
                        if (editText.text.toString().trim().isBlank() && !showBirthDateErrors) {
                            input.setValidation(true, "")
                        } else {
                            input.setValidation(isValid, message)
                        }
                        editText.typeface = Typeface.DEFAULT
                    },
                    { throwable ->
                        LogUtil.log(throwable)
                    }
                )
                changes.toFlowable(BackpressureStrategy.DROP)
            } ?: Flowable.just(true)

        val sixthObservable: Flowable<Boolean> = currentBinding.passwordInput
            .editText
            ?.let { editText ->
                val input = currentBinding.passwordInput
                val message = getString(R.string.error_password_invalid)
                val changes = observeTextChanges(editText)
                    .map { value ->
                        val password = value.toString().trim()
                        signUpRequest.password = password
                        // The length must be strictly greater than 7. For example, "abcdefg" (7
                        // characters) fails and "abcdefgh" (8) passes.
                        setPasswordLengthValid(password.length > PASSWORD_MIN_LENGTH)
                        setPasswordComplexityValid(isPasswordComplex(password))
                        // Re-check the match only once a confirmation has been typed
                        if (!signUpRequest.confirmPassword.isNullOrEmpty()) {
                            val passwordMatches =
                                password.isNotEmpty() &&
                                    password == currentBinding.passwordVerifyInput.getText()
                            setPasswordMatchValid(passwordMatches)
                        }
                        // The password field itself ignores the match. Only length and complexity
                        // decide this field's result.
                        password.isNotEmpty() && passwordLengthValid && passwordComplexityValid
                    }
                    .debounce(100, TimeUnit.MILLISECONDS)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                changes.subscribe(
                    { isValid ->
                        if (editText.text.toString().trim().isBlank() && !showErrors) {
                            input.setValidation(true, "")
                        } else {
                            input.setValidation(isValid, message)
                        }
                        editText.typeface = Typeface.DEFAULT
                    },
                    { throwable ->
                        LogUtil.log(throwable)
                    }
                )
                changes.toFlowable(BackpressureStrategy.DROP)
            } ?: Flowable.just(true)

        // Re-evaluated on changes to either field. The passwordInput EditText is dereferenced with
        // !!, so this binding expects it to exist.
        val seventhObservable: Flowable<Boolean> = currentBinding.passwordVerifyInput
            .editText
            ?.let { editText ->
                val input = currentBinding.passwordVerifyInput
                val message = getString(R.string.error_password_invalid)
                // A password typed after the confirmation changes the confirmation's result too.
                val changes = observeTextChanges(editText)
                    .mergeWith(observeTextChanges(currentBinding.passwordInput.editText!!))
                    .map { _ ->
                        val confirmPassword = editText.text.toString().trim()
                        signUpRequest.confirmPassword = confirmPassword
                        val passwordMatches =
                            confirmPassword.isNotEmpty() &&
                                confirmPassword == currentBinding.passwordInput.getText()
                        // The match flag is set before isFormValid runs, so the result below sees
                        // the updated match.
                        setPasswordMatchValid(passwordMatches)
                        // The confirmation is valid only when it is non-empty and all three
                        // password flags hold. For example, "Secret123" in both fields gives match
                        // true, and the result then depends on the length and complexity flags.
                        confirmPassword.isNotEmpty() && isFormValid()
                    }
                    .debounce(100, TimeUnit.MILLISECONDS)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                changes.subscribe(
                    { isValid ->
                        if (editText.text.toString().trim().isBlank() && !showErrors) {
                            input.setValidation(true, "")
                        } else {
                            input.setValidation(isValid, message)
                        }
                        editText.typeface = Typeface.DEFAULT
                    },
                    { throwable ->
                        LogUtil.log(throwable)
                    }
                )
                changes.toFlowable(BackpressureStrategy.DROP)
            } ?: Flowable.just(true)

        // The subscription goes into pendingActions. The seven results are ANDed into formValid on
        // the main thread, and submitForm checks it together with isFormValid.
        compositeDisposable.add(
            Flowable.combineLatest(
                firstObservable,
                secondObservable,
                thirdObservable,
                fourthObservable,
                fifthObservable,
                sixthObservable,
                seventhObservable
            ) { valid1, valid2, valid3, valid4, valid5, valid6, valid7 ->
                valid1 && valid2 && valid3 && valid4 && valid5 && valid6 && valid7
            }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { isValid -> formValid = isValid },
                    { throwable -> LogUtil.log(throwable) }
                )
        )
    }

    /**
     * initSocialSignIn runs before the provider buttons are bound. The provider strings passed
     * here come back as the type in onSocialTokenReceived.
     */
    private fun bindButtons() {
        initSocialSignIn()

        binding?.connectGmail?.let {
            ClickUtils.bindClick(it) { requestSocialToken("googleplus") }
        }

        binding?.connectFacebook?.let {
            ClickUtils.bindClick(it) { requestSocialToken("facebook") }
        }

        binding?.connectApple?.let {
            ClickUtils.bindClick(it) { requestSocialToken("apple") }
        }

        binding?.birthdayInput?.let {
            // One Calendar is shared by both birthday click targets. The picker opens on today's
            // date the first time and on the last chosen date after that.
            val calendar = Calendar.getInstance()
            ClickUtils.bindClick(it) {
                showBirthdayPicker(calendar)
            }
            binding?.birthDateInput?.let { input ->
                ClickUtils.bindClick(input) { showBirthdayPicker(calendar) }
            }
        }
    }

    /**
     * DatePickerDialog gives a zero-based month, the same as Calendar.MONTH, so it is stored
     * unchanged. The chosen date is written back into the shared calendar.
     */
    private fun showBirthdayPicker(calendar: Calendar) {
        val datePickerDialog = DatePickerDialog(
            requireContext(),
            DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                calendar.set(Calendar.YEAR, year)
                calendar.set(Calendar.MONTH, month)
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                updateBirthday(calendar)
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        datePickerDialog.show()
    }

    /**
     * Formats the date as dd/MM/yyyy, so 5 March 1990 becomes "05/03/1990". setText also fires the
     * birthday text watcher, which writes the same value into the request.
     */
    private fun updateBirthday(calendar: Calendar) {
        val dateFormat: DateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        binding?.birthDateInput?.setText(dateFormat.format(calendar.time))
        signUpRequest.birthDate = dateFormat.format(calendar.time)
    }

    private fun navigateToSignIn() {
        closeScreen()
        screenNavigator?.showSignIn()
    }

    /**
     * Stores the complexity result and swaps the lowercaseLabel icon between the valid and invalid
     * check icons.
     */
    private fun setPasswordComplexityValid(valid: Boolean) {
        passwordComplexityValid = valid
        binding?.lowercaseLabel?.setCompoundDrawablesRelativeWithIntrinsicBounds(
            if (valid) R.drawable.ic_check_valid else R.drawable.ic_check_invalid,
            0,
            0,
            0
        )
    }

    /**
     * Stores the match result and swaps the passwordMatchLabel icon. It is called from both
     * password observables.
     */
    private fun setPasswordMatchValid(valid: Boolean) {
        passwordMatchValid = valid
        binding?.passwordMatchLabel?.setCompoundDrawablesRelativeWithIntrinsicBounds(
            if (valid) R.drawable.ic_check_valid else R.drawable.ic_check_invalid,
            0,
            0,
            0
        )
    }

    /**
     * Stores the length result. The icon it changes is on the passwordError view.
     */
    private fun setPasswordLengthValid(valid: Boolean) {
        passwordLengthValid = valid
        binding?.passwordError?.setCompoundDrawablesRelativeWithIntrinsicBounds(
            if (valid) R.drawable.ic_check_valid else R.drawable.ic_check_invalid,
            0,
            0,
            0
        )
    }

    /**
     * Only the three password flags. The name, email, mobile and birth date results reach
     * submitForm through formValid.
     */
    private fun isFormValid(): Boolean {
        return passwordLengthValid && passwordComplexityValid && passwordMatchValid
    }

    companion object {
        /**
         * Used with a strict greater-than, so the shortest password accepted is 8 characters.
         */
        private const val PASSWORD_MIN_LENGTH = 7
    }
}
