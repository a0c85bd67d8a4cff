/*
 * Shows sign-up consent options in a bottom sheet, collects the user's ticks and an optional
 * referral code, and submits either a plain or a social sign-up through the presenter. Callers
 * fill the companion object with the consent data, any social credentials and the shared
 * SignUpRequest before showing the sheet. onViewReady then fills the list and copies existing
 * ticks into the request's gdpr map, and onStart wires referral validation. Each tick updates the
 * gdpr map and the allRequiredTicked flag, and a valid referral code makes the privacy-more option
 * required and ticked. Back, privacy-more, continue and social success are published on subjects
 * for the host to observe.
 */
package com.quavebex.dominos.ui.main.auth.signUp.consent

import adapters.ConsentAdapter
import databinding.SignUpConsentBinding
import extensions.getText as getInputValue
import extensions.setValidation as showValidationState
import utils.ArgumentsImageHelper
import utils.ClickUtils
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.auth.Consent
import com.quavebex.dominos.io.models.auth.ConsentResponse
import com.quavebex.dominos.io.models.auth.SignUpRequest
import com.quavebex.dominos.io.models.auth.SocialSignResponse
import com.quavebex.dominos.io.models.auth.SocialSignUpRequest
import app.ui.dialog.BaseBottomSheetDialogFragment
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.subjects.PublishSubject
import timber.log.Timber
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import java.util.concurrent.TimeUnit
import org.koin.androidx.viewmodel.ext.android.viewModel

class SignUpConsentFragment : BaseBottomSheetDialogFragment<SignUpConsentBinding, ConsentView, SignUpConsentPresenter>(),
    ConsentView {

    companion object {
        /**
         * Shared across instances, so these must be set before the fragment is shown. onDestroy
         * clears all but signUpRequest, which keeps its gdpr map and referral code.
         */
        var currentConsent: ConsentResponse? = null
        var socialProvider: String? = null
        var socialToken: String? = null
        var socialAuthArray: ByteArray? = null
        var signUpRequest: SignUpRequest = SignUpRequest()
    }

    private val adapter by lazy { ConsentAdapter() }
    private val viewModel: SignUpConsentPresenter by viewModel()
    val backPressedSubject: PublishSubject<Boolean> = PublishSubject.create()
    val continueSubject: PublishSubject<Boolean> = PublishSubject.create()
    val signInSuccessSubject: PublishSubject<Boolean> = PublishSubject.create()
    val privacyMoreSubject: PublishSubject<Boolean> = PublishSubject.create()

    /**
     * Recomputed by updateRequiredState after every tick; it gates both submit paths.
     */
    private var allRequiredTicked = false
    /**
     * Flipped on each privacy-more tap and forced by setAllConsents; it is tracked here rather
     * than read back from the option.
     */
    private var privacyMoreTicked = false
    /**
     * True once the user has typed anything into the referral field, valid or not; it makes the
     * privacy-more tick mandatory for submission.
     */
    private var referralProvided = false
    /**
     * Set to false after the first combined referral emission, so the initial field state never
     * clears consents or marks a referral as provided.
     */
    private var firstLoad = true

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ) = SignUpConsentBinding.inflate(inflater, container, false)

    override fun createPresenter() = viewModel

    override fun shouldExpandOnDrag(): Boolean = true

    /**
     * The order matters: the adapter and the gdpr sync both read currentConsent, which must
     * already be set.
     */
    override fun onViewReady() {
        super.onViewReady()
        observeViewModel()
        bindClickListeners()
        bindTitle()
        setupRecyclerView()
        syncGdprMap()
    }

    override fun onStart() {
        super.onStart()
        binding?.stickyButtonBar?.visibility = View.VISIBLE
        binding?.headerImage?.let { ArgumentsImageHelper.loadFromArguments(it, arguments, false) }
        bindReferralField()
    }

    /**
     * Runs on each onStart, so the validation subscriptions are created again each time the sheet
     * starts.
     */
    private fun bindReferralField() {
        val binding = binding ?: return
        // A referral code is valid once its trimmed text is exactly 12 characters long
        val firstLayout = binding.refCodeInput
        val firstError = getString(R.string.error_referral_code)
        // Falls back to a constant true when the layout has no EditText, so the combined check
        // depends only on the other stream.
        val firstValid: Flowable<Boolean> = firstLayout.editText?.let { editText ->
            val validation = RxTextView.textChanges(editText)
                .map { it.toString().trim().length == 12 }
                .debounce(100L, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
            validation.subscribe({ valid ->
                if (editText.text.toString().trim().isBlank()) {
                    firstLayout.showValidationState(true, "")
                } else {
                    firstLayout.showValidationState(valid, firstError)
                }
                // Resets the typeface after each validation pass.
                editText.typeface = Typeface.DEFAULT
            }, { Timber.e(it) })
            // DROP discards text events the combined stream cannot take yet; only the latest
            // validity matters.
            validation.toFlowable(BackpressureStrategy.DROP)
        } ?: Flowable.just(true)

        // Reads the same refCodeInput as the first block, so the AND below is true only when that
        // field holds exactly 12 trimmed characters.
        val secondLayout = binding.refCodeInput
        val secondError = getString(R.string.error_referral_code)
        val secondValid: Flowable<Boolean> = secondLayout.editText?.let { editText ->
            val validation = RxTextView.textChanges(editText)
                .map { it.toString().trim().length == 12 }
                .debounce(100L, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
            validation.subscribe({ valid ->
                if (editText.text.toString().trim().isBlank()) {
                    secondLayout.showValidationState(true, "")
                } else {
                    secondLayout.showValidationState(valid, secondError)
                }
                editText.typeface = Typeface.DEFAULT
            }, { Timber.e(it) })
            validation.toFlowable(BackpressureStrategy.DROP)
        } ?: Flowable.just(true)

        pendingActions.add(
            Flowable.combineLatest(firstValid, secondValid, BiFunction<Boolean, Boolean, Boolean> { t1, t2 -> t1 && t2 })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ valid ->
                    if (valid) {
                        // A valid code makes privacy-more required and ticked and writes it into
                        // gdpr; for example, typing a 12-character code ticks that row at once.
                        setAllConsents(true)
                    }
                    // The first emission only reflects the initial field state
                    if (!firstLoad) {
                        // Any non-empty text counts as provided, so an 11-character code still
                        // demands the privacy-more tick at submit.
                        referralProvided = valid || binding.refCodeInput.getInputValue().length > 0
                        if (binding.refCodeInput.getInputValue().length == 0) {
                            // Clearing the field releases the privacy-more requirement and unticks
                            // it again.
                            setAllConsents(false)
                        }
                        currentConsent?.options?.let { options ->
                            updateOptions(options)
                        }
                    }
                    firstLoad = false
                }, { Timber.e(it) })
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        currentConsent = null
        socialProvider = null
        socialAuthArray = null
        socialToken = null
    }

    override fun onBackClicked() {
        super.onBackClicked()
        backPressedSubject.onNext(true)
    }

    private fun observeViewModel() {
        val liveData = viewModel.signUpLiveData
        // Both observers belong to the presenter and are tied to this fragment's lifecycle.
        liveData.first.observe(this, viewModel.replyObserver)
        liveData.second.observe(this, viewModel.stateObserver)
    }

    /**
     * Writes only if gdpr already exists; options with a null checkbox are skipped by
     * return@forEach, which moves on to the next option.
     */
    private fun syncGdprMap() {
        currentConsent?.options?.forEach { consent ->
            signUpRequest.gdpr?.put(consent?.checkbox ?: return@forEach, consent.ticked)
        }
    }

    override fun onContinueClicked() {
        // Only emits to the host; the continue button itself submits through bindClickListeners.
        continueSubject.onNext(true)
    }

    private fun bindTitle() {
        binding?.title?.text = currentConsent?.title
    }

    private fun bindClickListeners() {
        binding?.privacyMore?.let { ClickUtils.bindClick(it) {
            privacyMoreSubject.onNext(true)
        } }
        binding?.continueBtn?.let { ClickUtils.bindClick(it) {
            // Social sign-up needs both provider and token; with either missing the plain sign-up
            // path is used.
            if (socialProvider != null && socialToken != null) {
                submitSocialSignUp()
            } else {
                submitSignUp()
            }
        } }
    }

    private fun setupRecyclerView() {
        binding?.rvOptions?.adapter = adapter

        adapter.consentClicked
            .doOnNext { consent ->
                if (consent.isPrivacyMore()) {
                    privacyMoreTicked = !privacyMoreTicked
                }
                putGdprConsent(consent)
                updateRequiredState()
                // The list returned by replaceOptions is pushed to the adapter only when it is
                // non-null.
                with(consent) { currentConsent?.options.replaceOptions(consent) }?.let { updatedList ->
                    updateOptions(updatedList)
                }
            }
            .subscribe()

        currentConsent?.options?.let { updateOptions(it) }
        // Options with none required, or all ticked already, let continue go on untouched.
        updateRequiredState()
    }

    private fun updateOptions(options: List<Consent?>) {
        // Skips empty lists and any update during a RecyclerView layout pass, where adapter
        // changes are rejected.
        if (options.isNotEmpty() && binding?.rvOptions?.isComputingLayout != true) {
            adapter.updateOptions(options)
        }
    }

    private fun submitSignUp() {
        // Example: every required option is ticked and a referral is typed, but privacy-more is
        // unticked; the condition fails and errors are shown instead.
        if (allRequiredTicked && (!referralProvided || privacyMoreTicked)) {
            signUpRequest.referralCode = binding?.refCodeInput?.getInputValue()
            viewModel.signUp(signUpRequest)
        } else {
            showRequiredErrors()
        }
    }

    private fun submitSocialSignUp() {
        if (allRequiredTicked && (!referralProvided || privacyMoreTicked)) {
            val socialRequest = SocialSignUpRequest()
            // equals on the nullable String returns false for null, so only "facebook" uses
            // tokenForFacebook; every other provider sends accessToken.
            if (socialProvider.equals("facebook")) {
                socialRequest.tokenForFacebook = socialToken
            } else {
                socialRequest.accessToken = socialToken
            }
            socialRequest.authArray = socialAuthArray
            socialRequest.referralCode = binding?.refCodeInput?.getInputValue()
            // The social request builds gdpr from the option list itself instead of reusing
            // signUpRequest.gdpr.
            socialRequest.gdpr = socialRequest.getGdpr(currentConsent?.options)
            viewModel.socialLogin(socialProvider, socialRequest)
        } else {
            showRequiredErrors()
        }
    }

    private fun updateRequiredState() {
        // With no options this yields true; for example, options [required ticked, required
        // unticked] give false, and [optional unticked] gives true.
        allRequiredTicked = currentConsent?.options
            ?.filter { it?.required == true }
            ?.none { it != null && !it.ticked }
            ?: true
    }

    /**
     * Flags every required unticked row, plus privacy-more when a referral was given without it,
     * then refreshes the list once at the end.
     */
    private fun showRequiredErrors() {
        currentConsent?.options?.let { options ->
            options.forEachIndexed { index, consent ->
                val shouldShowError =
                    (consent?.required == true && !consent.ticked) ||
                            (consent?.isPrivacyMore() == true && referralProvided && !privacyMoreTicked)
                if (shouldShowError) {
                    consent?.showError = true
                    // Scrolls once per flagged row, so the list ends on the last flagged index.
                    binding?.rvOptions?.scrollToPosition(index)
                }
            }
            updateOptions(options)
        }
    }

    private fun putGdprConsent(consent: Consent) {
        // Creates the map lazily, so the first tick works even when syncGdprMap found no map to
        // fill.
        if (signUpRequest.gdpr == null) {
            signUpRequest.gdpr = mutableMapOf()
        }
        signUpRequest.gdpr?.put(consent.checkbox, consent.ticked)
    }

    private fun setAllConsents(isChecked: Boolean) {
        // Only privacy-more options change, and each one is made required and ticked, or neither,
        // together.
        currentConsent?.options?.forEach { consent ->
            if (consent?.isPrivacyMore() == true) {
                consent.required = isChecked
                consent.ticked = isChecked
                privacyMoreTicked = isChecked
                putGdprConsent(consent)
            }
        }
    }

    override fun onSocialSignUpSucceeded(response: SocialSignResponse) {
        super.onSocialSignUpSucceeded(response)
        // Stores the provider before notifying the host, because onDestroy later clears
        // socialProvider.
        appPreferences?.socialLoginType = socialProvider
        signInSuccessSubject.onNext(true)
    }

    override fun showErrorMessage(errorMessage: String) {
        // Names the base class explicitly to pick its implementation, then also forwards the
        // message to errorReporter when one is present.
        super<BaseBottomSheetDialogFragment>.showErrorMessage(errorMessage)
        errorReporter?.showError(errorMessage)
    }

    override fun showError(error: String) {
        super<BaseBottomSheetDialogFragment>.showError(error)
        errorReporter?.showError(error)
    }

}
