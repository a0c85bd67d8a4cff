/*
 * Shows the signed-in user's profile for editing: name, phone, country code, birthday, password
 * and privacy consents, and sends one update request. initScreen registers the view model
 * observers, prepares views and binds click handlers, and onResume asks for the profile. The view
 * model answers through showProfileDetail, which fills the fields, requests consents and rebuilds
 * the Rx validation streams. Those streams write each edit into the shared request object and set
 * formValid and passwordValid, which the save click checks before sending. Consent ticks go into
 * request.gdpr and hasPrivacyAccepted, and most callbacks do nothing unless the fragment is at
 * least STARTED and visible.
 */
package com.quavebex.dominos.ui.main.profile.details

import adapters.ConsentAdapter
import android.app.DatePickerDialog
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Lifecycle
import com.google.android.material.textfield.TextInputLayout
import com.quavebex.dominos.controllers.social.SocialController
import com.quavebex.dominos.io.models.auth.Consent
import com.quavebex.dominos.io.models.auth.ConsentResponse
import com.quavebex.dominos.io.models.countryCode.CountryCode
import com.quavebex.dominos.io.models.profile.ProfileDetail
import com.quavebex.dominos.io.models.profile.ProfileDetailUpdateRequest
import com.quavebex.dominos.ui.base.fragment.BaseFragment
import com.quavebex.dominos.ui.main.dialog.ConfirmDialog
import com.quavebex.dominos.ui.main.profile.details.countryCode.CountryCodeFragment
import com.jakewharton.rxbinding2.widget.RxTextView
import databinding.ProfileDetailBinding
import extensions.getText
import extensions.setValidation
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function3
import locale.LocaleHelper
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import text.PasswordValidator
import text.TextFormatter
import textinput.InputLayoutHelper
import timber.log.Timber
import utils.CountryCodeUtils
import utils.DimensionUtils
import utils.FeatureFlags
import utils.ShareHelper
import utils.ClickUtils
import utils.ConnectivityChecker
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Acts as its own ProfileDetailView, so the view model's results arrive through the overridden
 * show methods below.
 */
class ProfileDetailsFragment :
    BaseFragment<ProfileDetailBinding, ProfileDetailView, ProfileDetailViewModel>(), ProfileDetailView {

    /**
     * Resolved lazily by Koin's viewModel delegate and returned from createPresenter, so the base
     * class and this fragment share one instance.
     */
    val presenter: ProfileDetailViewModel by viewModel()

    override fun createPresenter() = presenter

    /**
     * Used only by logout, to end the social sign-in session.
     */
    private val socialController: SocialController by inject()

    /**
     * Created on first access in bindConsents and kept, so the click subscription made there stays
     * attached to the adapter the list shows.
     */
    private val consentAdapter by lazy { ConsentAdapter() }

    /**
     * Starts true and becomes false only when a required privacy-data consent is unticked; while
     * false, save opens the consent dialog instead of saving.
     */
    private var hasPrivacyAccepted = true

    /**
     * The one request object sent by saveProfile. Validators, the country picker, the date picker
     * and consent toggles all write into it, and its fields stay set between saves.
     */
    private var request: ProfileDetailUpdateRequest = ProfileDetailUpdateRequest()

    /**
     * Starts true, so it only blocks saving once all three of first name, last name and mobile
     * have emitted and one of them is invalid.
     */
    private var formValid = true

    /** The password fields: valid, or new password and confirmation both empty (no change asked). */
    private var passwordValid = true

    /**
     * The last option list from showConsent. It is edited by onConsentChanged and read by the
     * consent dialog, and stays null until bindConsents sets an empty list.
     */
    private var consents: MutableList<Consent?>? = null
    /**
     * Holds the confirmation text of the last consent that has one; it is kept between dialog
     * openings.
     */
    private var consentText: String? = null
    /**
     * The last profile shown; its birthday decides whether the date picker may open, and
     * shareProfile sends it.
     */
    private var profile: ProfileDetail? = null
    /**
     * lengthValid, specialCharValid and passwordsMatch are set only through their setters, which
     * also swap the rule icons; isPasswordValid requires all three.
     */
    private var lengthValid = false
    private var specialCharValid = false
    private var passwordsMatch = false

    // Set when the profile is saved after the consent dialog cleared all consents
    private var consentDeclined = false

    /**
     * Inflated without attaching to the container; attachment is left to the fragment machinery.
     */
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): ProfileDetailBinding =
        ProfileDetailBinding.inflate(inflater, container, false)

    /**
     * Observers are registered here, before onResume calls loadProfile, so the first profile
     * result is observed. With the social flag on, the language labels and buttons are hidden and
     * constraints are adjusted.
     */
    override fun initScreen() {
        super.initScreen()
        observeViewModel()
        configureViews()
        setupListeners()
        resetToolbar()
        bindConsents()

        if (FeatureFlags.isSocialEnabled()) hideSectionViews()
    }

    override fun onResume() {
        super.onResume()
        // Skips the fetch and restyle when the fragment is hidden or not yet started.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) || !isVisible) return
        loadProfile()
        applyFieldStyles()
    }

    private fun configureViews() {
        // Save stays disabled until a profile has been shown.
        binding?.save?.isEnabled = false
        binding?.consentSection?.privacySettingsButton?.visibility = VISIBLE
        binding?.shareTitle?.visibility = if (FeatureFlags.isEnabled()) VISIBLE else GONE
        binding?.shareDivider?.visibility = if (FeatureFlags.isEnabled()) VISIBLE else GONE
        val socialIcon = getSocialIconRes()
        val showSocial = isSocialLoginEnabled() && socialIcon != null
        // The social divider and header are the inverse of the social source row: when the row
        // shows, they hide.
        binding?.dividerSocial?.visibility = if (showSocial) GONE else VISIBLE
        binding?.headerSocial?.visibility = if (showSocial) GONE else VISIBLE
        binding?.socialSource?.container?.let {
            it.visibility = if (isSocialLoginEnabled() && socialIcon != null) VISIBLE else GONE
            if (socialIcon != null) binding?.socialSource?.icon?.setBackgroundResource(socialIcon)
        }
        binding?.share?.visibility = if (FeatureFlags.isEnabled()) VISIBLE else GONE
        binding?.firstName?.typeface = Typeface.DEFAULT
        binding?.lastName?.typeface = Typeface.DEFAULT
        binding?.phone?.typeface = Typeface.DEFAULT

        val lang = LocaleHelper.getLanguage(requireContext())
        // Language "en" shows greekLanguageLabel; any other language shows englishLanguageLabel.
        setLanguageViews(lang == "en")
    }

    private fun hideSectionViews() {
        adjustLayoutConstraints()
        binding?.greekLanguageLabel?.visibility = GONE
        binding?.englishLanguageLabel?.visibility = GONE
        binding?.englishButton?.visibility = GONE
        binding?.greekButton?.visibility = GONE
    }

    /**
     * Clones the current constraints and reconnects one view's bottom to another's bottom with a
     * margin. The margin goes through dpToPx and falls back to 0 without a context.
     */
    private fun adjustLayoutConstraints() {
        val margin = resources.getDimension(2131166139).toInt()
        val layout = binding?.constraintLayout
        val constraintSet = ConstraintSet()
        constraintSet.clone(layout)
        constraintSet.connect(
            2131428193,
            ConstraintSet.BOTTOM,
            2131428048,
            ConstraintSet.BOTTOM,
            context?.let { DimensionUtils.dpToPx(margin, it).toInt() } ?: 0
        )
        constraintSet.applyTo(layout)
    }

    /**
     * Each LiveData is observed with the fragment as lifecycle owner, so delivery follows the
     * fragment's lifecycle and stops when it is destroyed.
     */
    private fun observeViewModel() {
        val model = presenter
        val profileHandler = model.profileDetailHandler()
        profileHandler.data().observe(this, model.profileDetailObserver())
        profileHandler.state().observe(this, model.profileDetailErrorObserver())
        model.updateHandler().data().observe(this, model.updateObserver())
        model.consentHandler().data().observe(this, model.consentObserver())
        model.authJob.data().observe(this, model.authResponse)
    }

    /**
     * A missing or unknown login type gives null, which hides the social source row in
     * configureViews.
     */
    private fun getSocialIconRes(): Int? {
        val socialType = (appPreferences?.socialLoginType ?: "")
        return when (socialType) {
            "googleplus" -> 2131231074
            "facebook" -> 2131231067
            "windowslive" -> 2131231182
            else -> null
        }
    }

    /**
     * True if any one of the eight flags is on.
     */
    private fun isSocialLoginEnabled() =
        FeatureFlags.isEnabled() || FeatureFlags.isAccountLinkingEnabled() || FeatureFlags.isSocialEnabled() ||
            FeatureFlags.isExternalLoginEnabled() || FeatureFlags.isOAuthEnabled() ||
            FeatureFlags.isPrivacyEnabled() || FeatureFlags.isTaxEnabled() || FeatureFlags.isSingleSignOnEnabled()

    /**
     * Called after a profile is shown, after an error and before each save check. Each call
     * replaces the subscriptions of the one before.
     */
    private fun validateAll() {
        disposables.clear()
        dataChanges()
        passwordChanges()
    }

    /**
     * Order matters: the fields are filled before validateAll subscribes. RxTextView.textChanges
     * emits the current text on subscription, so the validators see the loaded values straight
     * away.
     */
    override fun showProfileDetail(profileDetail: ProfileDetail) {
        super.showProfileDetail(profileDetail)
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) || !isVisible) return
        profile = profileDetail

        binding?.birthday?.setText(profileDetail.birthday)

        resetToolbar()

        fillProfileDetail(profileDetail)

        showConsentSection()
        validateAll()

        binding?.save?.isEnabled = true

        // With the tax or privacy flag on, the consent card shows at once with an empty title; a
        // later showConsent can set the title again.
        if (FeatureFlags.isTaxEnabled() || FeatureFlags.isPrivacyEnabled()) {
            binding?.consentSection?.let { section ->
                section.consentProgress.visibility = GONE
                section.privacySettingsTitle.visibility = GONE
                section.privacySettingsCardView.visibility = VISIBLE
                section.privacySettingsTitle.text = ""
            }
        }
    }

    private fun fillProfileDetail(detail: ProfileDetail) {
        binding?.email?.text = detail.email
        binding?.firstName?.let { TextFormatter.setText(it, detail.firstName.toString()) }
        binding?.lastName?.let { TextFormatter.setText(it, detail.lastName.toString()) }
        binding?.phone?.let { TextFormatter.setText(it, detail.contactPhone ?: "") }

        // A null country code falls back to "GR". If no country is found, the code views are
        // hidden and request.countryCode is left as it was.
        val country = CountryCodeUtils.findCountry(requireContext(), detail.countryCode ?: "GR")
        if (country != null) selectCountry(country)

        binding?.countryCode?.visibility = if (country != null) VISIBLE else GONE
        binding?.countryCodeButton?.visibility = if (country != null) VISIBLE else GONE
    }

    private fun showConsentSection() {
        // The progress is shown before the request and is hidden again by showConsent or
        // showConsentError.
        binding?.consentSection?.consentProgress?.visibility = VISIBLE
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) && isVisible) {
            presenter.updateConsent("profile")
        }
    }

    override fun showConsent(consent: ConsentResponse) {
        super.showConsent(consent)
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            if (isVisible) {
                binding?.consentSection?.let { section ->
                    section.consentProgress.visibility = GONE
                    section.privacySettingsTitle.visibility = VISIBLE
                    section.privacySettingsCardView.visibility = VISIBLE
                    section.privacySettingsTitle.text = consent.title
                    // For example, options [A required, ticked, privacy; B optional, unticked] set
                    // hasPrivacyAccepted to true and gdpr to {A: true, B: false}. Options without
                    // a checkbox key are skipped.
                    consent.options?.let { options ->
                        consents?.clear()
                        consents = options
                        for (option in options) {
                            if (option != null && option.required && option.ticked && option.isPrivacyData()) {
                                hasPrivacyAccepted = true
                            }

                            val gdpr = request.gdpr
                            if (option != null) {
                                val checkbox = option.checkbox
                                if (checkbox != null && gdpr != null) {
                                    gdpr.put(checkbox, option.ticked)
                                }
                            }
                        }

                        submitConsents(options)
                    }
                }
            }
        }
    }

    /**
     * Hides the progress and shows the card, keeping the previous title text.
     */
    override fun showConsentError(error: String) {
        super.showConsentError(error)
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            if (isVisible) {
                binding?.consentSection?.consentProgress?.visibility = GONE
                binding?.consentSection?.privacySettingsTitle?.visibility = VISIBLE
                binding?.consentSection?.privacySettingsCardView?.visibility = VISIBLE
            }
        }
    }

    override fun showRequestError(error: String) {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            if (isVisible) {
                messageHelper?.showMessage(error)
            }
        }
    }

    /**
     * The qualified super call is needed because both supertypes declare showError. Validation is
     * rebuilt so the field errors match the current input after a failed request.
     */
    override fun showError(error: String) {
        super<ProfileDetailView>.showError(error)
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            if (isVisible) {
                validateAll()
                messageHelper?.showMessage(error)
            }
        }
    }

    /**
     * After a save that followed a declined consent, shows the server message or a fallback and
     * does not reload. Otherwise it shows a fixed message, scrolls to the top and fetches the
     * profile again.
     */
    override fun showUpdateMessage(message: String?) {
        super.showUpdateMessage(message)
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            if (isVisible) {
                val text = message ?: resources.getString(2132017771)
                if (consentDeclined) {
                    messageHelper?.showMessage(text)
                    consentDeclined = false
                } else {
                    messageHelper?.showMessage(resources.getString(2132017779))
                    binding?.scroll?.scrollTo(0, 0)
                    loadProfile()
                }
            }
        }
    }

    private fun loadProfile() {
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) || !isVisible) return
        presenter.fetchProfileDetail()
    }

    private fun setLanguageViews(isEnglish: Boolean) {
        binding?.greekLanguageLabel?.visibility = if (isEnglish) VISIBLE else GONE
        binding?.englishLanguageLabel?.visibility = if (!isEnglish) VISIBLE else GONE
    }

    /**
     * Runs on every resume: it clears the password layouts' state and sets their hints again.
     */
    private fun applyFieldStyles() {
        binding?.oldPasswordInput?.let { InputLayoutHelper.reset(it) }
        binding?.newPasswordInput?.let { InputLayoutHelper.reset(it) }
        binding?.newPasswordVerificationInput?.let { InputLayoutHelper.reset(it) }

        binding?.oldPasswordInput?.hint = resources.getString(2132017792)
        binding?.newPasswordInput?.hint = resources.getString(2132017793)
        binding?.newPasswordVerificationInput?.hint = resources.getString(2132017787)
    }

    private fun setupListeners() {
        // Any scroll drops focus and hides the keyboard.
        binding?.scroll?.let { scrollView ->
            scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, _, _, _ ->
                binding?.scroll?.clearFocus()
                hideKeyboard(scrollView)
            })
        }

        binding?.greekButton?.let { ClickUtils.bindClick(it) {
            setLanguage("el")
            appPreferences?.setHasActiveOrder(true)
        } }

        binding?.englishButton?.let { ClickUtils.bindClick(it) {
            setLanguage("en")
            appPreferences?.setHasActiveOrder(true)
        } }

        binding?.logout?.let { ClickUtils.bindClick(it) { logout() } }

        // Invalid input scrolls to the top and stops here. Valid input is saved, unless a required
        // privacy consent is unticked, in which case the confirmation dialog opens first.
        binding?.save?.let { ClickUtils.bindClick(it) {
            validateAll()
            if (!formValid || !passwordValid) {
                binding?.scroll?.scrollTo(0, 0)
                return@bindClick
            }
            if (hasPrivacyAccepted) {
                saveProfile()
            } else {
                showConsentDialog()
            }
        } }

        binding?.share?.let { ClickUtils.bindClick(it) { shareProfile() } }

        // Opens the dialog with a fixed message; confirming it deletes the profile instead of
        // saving.
        binding?.consentSection?.privacySettingsButton?.let { ClickUtils.bindClick(it) {
            showConsentDialog(useConfirmation = false, deleteAccount = true)
        } }

        binding?.countryCodeButton?.let { ClickUtils.bindClick(it) { showCountryDialog() } }

        binding?.birthdayLayout?.let { birthdayLayout ->
            birthdayLayout.visibility = VISIBLE

            // The calendar starts at today and keeps the last picked date for the next opening.
            // The click handlers are bound only if no birthday is known when this runs, and
            // showDatePicker checks again at click time.
            val calendar = Calendar.getInstance()
            if (profile?.birthday == null) {
                ClickUtils.bindClick(birthdayLayout) { showDatePicker(calendar) }
                binding?.birthday?.let { ClickUtils.bindClick(it) { showDatePicker(calendar) } }
            }
        }
    }

    /**
     * Months are 0-based in both Calendar and the picker. Picking 5 March 1990 gives monthOfYear
     * 2, so updateDate writes "05/03/1990".
     */
    private fun showDatePicker(calendar: Calendar) {
        if (profile?.birthday == null) {
            val dateSetListener =
                DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                    calendar.set(Calendar.YEAR, year)
                    calendar.set(Calendar.MONTH, monthOfYear)
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                    updateDate(calendar)
                }

            DatePickerDialog(
                requireContext(),
                dateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            )
                .show()
        }
    }

    /**
     * Clears the stored session, releases the view model and signs out of the social provider
     * before calling onTermsAccepted.
     */
    private fun logout() {
        appPreferences?.clearSession()
        presenter.release()
        socialController.signOut()
        onTermsAccepted()
    }

    /**
     * Does nothing until a profile has been loaded.
     */
    private fun shareProfile() {
        profile?.let { ShareHelper.share(context, it) }
    }

    /**
     * Ignores empty lists and skips updates while the list is computing its layout, because
     * RecyclerView rejects adapter changes during layout.
     */
    private fun submitConsents(data: List<Consent?>?) {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) && isVisible) {
            if ((data?.size ?: 0) > 0) {
                val computingLayout = binding?.consentSection?.consentList?.isComputingLayout == true
                if (!computingLayout) {
                    val adapter = consentAdapter
                    if (data != null) adapter.updateOptions(data)
                }
            }
        }
    }

    /**
     * setLength, setSpecialChar and setPasswordsMatch use the same pair of drawables for passed
     * and failed.
     */
    private fun setLength(valid: Boolean) {
        lengthValid = valid
        binding?.length?.setCompoundDrawablesRelativeWithIntrinsicBounds(
            if (valid) 2131231033 else 2131231047, 0, 0, 0
        )
    }

    /**
     * The click subscription is not added to disposables, so validateAll's clear() does not cut
     * it. The first submitConsents gets an empty list and changes nothing.
     */
    private fun bindConsents() {
        binding?.consentSection?.consentList?.adapter = consentAdapter
        consentAdapter.consentClicked
            .doOnNext(this@ProfileDetailsFragment::onConsentChanged)
            .subscribe()
        if (consents == null) consents = ArrayList()
        submitConsents(consents)
    }

    /**
     * A required privacy-data consent that is unticked sets the flag to false, and any required
     * consent that is ticked sets it to true. Other changes leave it as it is.
     */
    private fun onConsentChanged(consent: Consent) {
        when {
            consent.required && !consent.ticked && consent.isPrivacyData() -> hasPrivacyAccepted =
                false
            consent.required && consent.ticked -> hasPrivacyAccepted = true
        }
        request.gdpr?.put(consent.checkbox, consent.ticked)
        // When replaceOptions returns a list, the adapter is refreshed with it.
        with(consent) { consents.replaceOptions(consent) }?.let {
            submitConsents(it)
        }
    }

    /**
     * Returns with no streams if the view is gone. Each check stores its trimmed text in request
     * as a side effect, and combineLatest emits only once all three fields have emitted.
     */
    private fun dataChanges() {
        val views = binding ?: return

        val firstName = validate(views.firstNameInput, getString(2132018021), true) { text ->
            val value = text.toString().trim()
            request.firstName = value
            value.isNotEmpty()
        }

        val lastName = validate(views.lastNameInput, getString(2132018021), true) { text ->
            val value = text.toString().trim()
            request.lastName = value
            value.isNotEmpty()
        }

        val mobile = validate(views.mobileInput, getString(2132018024), true) { text ->
            val value = text.toString().trim()
            // The mobile check sets the error state itself: an empty or badly formed number turns
            // the error on.
            views.mobileInput.isErrorEnabled = value.isEmpty() || !ConnectivityChecker.isValidPhone(value)
            request.contactPhone = value
            value.isNotEmpty() && ConnectivityChecker.isValidPhone(value)
        }

        disposables.add(
            Flowable.combineLatest(
                firstName,
                lastName,
                mobile,
                Function3 { first: Boolean, second: Boolean, third: Boolean -> first && second && third }
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ valid -> formValid = valid }, { error -> Timber.e(error) })
        )
    }

    // Validates the input on every text change and emits the result, or always true without an edit text
    private fun validate(
        layout: TextInputLayout,
        error: String,
        required: Boolean,
        check: (CharSequence) -> Boolean
    ): Flowable<Boolean> = layout.editText?.let { editText ->
        val changes = RxTextView.textChanges(editText)
            .map { text -> check(text) }
            .debounce(100, TimeUnit.MILLISECONDS)
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
        // The field's error display follows every debounced result through ValidateView.
        val validateView = ValidateView(layout, editText, error, required)
        disposables.add(changes.subscribe({ valid -> validateView.invoke(valid) }, { throwable -> Timber.e(throwable) }))
        // This returned Flowable is a second subscription with its own text listener, so check and
        // its writes to request and the icons run once for each subscriber on every change.
        changes.toFlowable(BackpressureStrategy.DROP)
    } ?: Flowable.just(true)

    /**
     * A blank optional field shows no error whatever the check returned; otherwise the error text
     * follows the result. For example, an empty old password shows no error.
     */
    private class ValidateView(
        private val input: TextInputLayout,
        private val text: TextView,
        private val error: String,
        private val required: Boolean
    ) :
        (Boolean) -> Unit {
        override fun invoke(valid: Boolean) {
            if (text.text.toString().trim().isBlank() && !required) {
                input.setValidation(true, "")
            } else {
                input.setValidation(valid, error)
            }
            text.typeface = Typeface.DEFAULT
        }
    }

    /**
     * All three password fields are optional. The new password needs more than 7 characters, so
     * "abcdefg!" (8 characters, one special character) passes length and special-character checks.
     */
    private fun passwordChanges() {
        val views = binding ?: return

        val oldPassword = validate(views.oldPasswordInput, getString(2132018023), false) { text ->
            val value = text.toString().trim()
            request.currentPassword = value
            value.isNotEmpty()
        }

        val newPassword = validate(views.newPasswordInput, getString(2132018023), false) { text ->
            val value = text.toString().trim()
            request.password = value
            setLength(value.length > 7)
            setSpecialChar(PasswordValidator.hasSpecialChar(value))
            // The match is rechecked from this side only after a confirmation has been typed, so
            // typing a new password alone shows no mismatch.
            if (request.confirmPassword.isNotEmpty()) {
                setPasswordsMatch(
                    value.isNotEmpty() &&
                        value == views.newPasswordVerificationInput.getText()
                )
            }
            value.isNotEmpty() && lengthValid && specialCharValid
        }

        val verification = validate(views.newPasswordVerificationInput, getString(2132018023), false) { text ->
            val value = text.toString().trim()
            request.confirmPassword = value
            setPasswordsMatch(value.isNotEmpty() && value == views.newPasswordInput.getText())
            // The confirmation is valid only if it is non-empty, the length and special-character
            // rules pass and both entries match.
            value.isNotEmpty() && isPasswordValid()
        }

        // Empty new and confirmation fields count as valid: typing only the old password still
        // leaves passwordValid true.
        disposables.add(
            Flowable.combineLatest(
                oldPassword,
                newPassword,
                verification,
                Function3 { first: Boolean, second: Boolean, third: Boolean -> first && second && third }
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ valid ->
                    passwordValid = valid || (request.password.isNullOrEmpty() && request.confirmPassword.isEmpty())
                }, { error -> Timber.e(error) })
        )
    }

    private fun isPasswordValid() = lengthValid && specialCharValid && passwordsMatch

    private fun setSpecialChar(valid: Boolean) {
        specialCharValid = valid
        binding?.specialChar?.setCompoundDrawablesRelativeWithIntrinsicBounds(
            if (valid) 2131231033 else 2131231047, 0, 0, 0
        )
    }

    private fun setPasswordsMatch(valid: Boolean) {
        passwordsMatch = valid
        binding?.passwordMatch?.setCompoundDrawablesRelativeWithIntrinsicBounds(
            if (valid) 2131231033 else 2131231047, 0, 0, 0
        )
    }

    /**
     * With useConfirmation, the message is the confirmation of the last consent that has one, or
     * the earlier text if none has. With no message, no dialog opens. Cancelling requests the
     * consents again so the server's state replaces local edits.
     */
    private fun showConsentDialog(useConfirmation: Boolean = true, deleteAccount: Boolean = false) {
        consents?.forEach { consent ->
            if (consent?.confirmation != null) {
                consentText = consent.confirmation.toString()
            }
        }
        val message = if (useConfirmation) consentText else resources.getString(2132017772)
        message?.let {
            messageHelper?.showConfirm(it, true, object : ConfirmDialog.ConfirmListener {
                override fun onPositive() = saveConsent(deleteAccount)
                override fun onNegative() = presenter.updateConsent("profile")
            })
        }
    }

    /**
     * Sets every consent with a checkbox to false in request.gdpr, then either deletes the profile
     * or saves with consentDeclined set, which showUpdateMessage reads.
     */
    private fun saveConsent(deleteAccount: Boolean) {
        consents?.forEach {
            val gdpr = request.gdpr
            if (it != null) {
                val checkbox = it.checkbox
                if (checkbox != null && gdpr != null) {
                    gdpr.put(checkbox, false)
                }
            }
        }
        if (deleteAccount) {
            presenter.deleteProfile()
        } else {
            consentDeclined = true
            saveProfile()
        }
    }

    /**
     * Sends the shared request as it stands, with whatever the validators, pickers and consents
     * wrote into it.
     */
    private fun saveProfile() {
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) || !isVisible) return
        presenter.updateProfileDetail(request)
    }

    private fun selectCountry(country: CountryCode) {
        binding?.countryCode?.let { hideKeyboard(it) }
        request.countryCode = country.code.toString()
        // Shows the flag emoji, the code and a down-pointing triangle.
        binding?.countryCode?.text = "${country.emoji} ${country.code} \u25BC"
    }

    private fun updateDate(calendar: Calendar) {
        // The same dd/MM/yyyy string goes to both the field and request.birthday.
        val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        binding?.birthday?.setText(sdf.format(calendar.time))
        request.birthday = sdf.format(calendar.time)
    }

    private fun showCountryDialog() {
        navigator?.showCountryCodePicker(object : CountryCodeFragment.OnCountrySelectedListener {
            override fun onCountrySelected(country: CountryCode?) {
                // A null selection from the picker is ignored.
                if (country != null) selectCountry(country)
            }
        })
    }

    override fun showDeleteMessage(message: String?) {
        super.showDeleteMessage(message)
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) || !isVisible) return
        // Falls back to the same string that showUpdateMessage uses when the message is null.
        messageHelper?.showMessage(message ?: resources.getString(2132017771))
    }
}
