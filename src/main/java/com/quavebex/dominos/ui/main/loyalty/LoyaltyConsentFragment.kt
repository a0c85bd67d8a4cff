/*
 * Shows a loyalty consent screen: signed-out users see a sign-in and sign-up prompt, and signed-in
 * users see a consent form with a privacy checkbox and a confirm button. Each visible resume asks
 * the view model for the profile, consents and pages. Its observers call back into
 * onProfileLoaded, onConsentsLoaded and onPagesLoaded, which fill updateRequest, consents and
 * moreTermsLink. Confirming marks the privacy-more consents true in the request's gdpr map and
 * sends it through updateProfile. Fragment result "38" triggers a profile reload, and
 * publishResult emits "39" when the screen runs as the enrol tab.
 */
package com.quavebex.dominos.ui.main.loyalty

import bundle.BundleFactory
import profile.ProfileTabsAdapter
import databinding.LoyaltyBinding
import utils.ClickUtils
import android.graphics.Paint
import android.graphics.Typeface.BOLD
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.auth.Consent
import com.quavebex.dominos.io.models.auth.ConsentResponse
import com.quavebex.dominos.io.models.profile.PagesResponse
import com.quavebex.dominos.io.models.profile.ProfileDetail
import com.quavebex.dominos.io.models.profile.ProfileDetailUpdateRequest
import com.quavebex.dominos.ui.base.fragment.BaseFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

class LoyaltyConsentFragment : BaseFragment<LoyaltyBinding, LoyaltyConsentView, LoyaltyConsentViewModel>(), LoyaltyConsentView {

    /**
     * Read from the "enrol_tab" argument in initScreen. When true, consent results switch sections
     * on this screen; when false, they navigate to the profile's loyalty tab.
     */
    private var enrolTab = false

    /**
     * True only while the checkbox is ticked and a birthday check has passed. onConfirmConsents
     * submits only when this is true.
     */
    private var privacyChecked = false

    /**
     * Stays null until onPagesLoaded finds a link, so tapping the more-terms text before then does
     * nothing.
     */
    private var moreTermsLink: String? = null
    /**
     * Holds the consent options from the latest onConsentsLoaded; onConfirmConsents walks this
     * list to mark the privacy-more entries.
     */
    private var consents: MutableList<Consent?>? = null
    /**
     * A single request object for the fragment's lifetime: profile and consent loads write into it
     * and submitUpdate sends it, so values from earlier loads remain until overwritten.
     */
    private var updateRequest = ProfileDetailUpdateRequest()

    private fun openMoreTerms() {
        moreTermsLink?.let {
            navigator?.showWebBottomSheet(null, it, true)
        }
    }

    private fun onSignInClicked() {
        navigator?.showSignIn(openFromLoyalty = true)
    }

    private fun onSignUpClicked() {
        navigator?.showSignUp(true)
    }

    /**
     * Changes that arrive while the fragment is below STARTED or hidden are ignored, and
     * privacyChecked keeps its previous value.
     */
    private fun onConsentChecked(view: CompoundButton, isChecked: Boolean) {
        if (!lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)) return
        if (!isVisible) return

        privacyChecked = isChecked

        // The check uses isEmpty() == true, so a null birthday passes through to the black button.
        // Only an empty string blocks, and onProfileLoaded stores one whenever the profile has no
        // birthday.
        if (privacyChecked) {
            // A birthday is required before joining the loyalty programme
            if (updateRequest.birthday?.isEmpty() == true) {
                messageHelper?.showMessage(resources.getString(R.string.res_error_loyalty_empty_date))
                // Unchecking from inside the listener does not fire it again, so privacyChecked is
                // reset here; the button stays red.
                privacyChecked = false
                view.isChecked = false
            } else {
                // Black marks the confirm button as ready; unticking turns it red again.
                binding?.confirmButton?.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.black))
            }
        } else binding?.confirmButton?.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.red))

    }

    private fun showConsentForm() {
        binding?.consentLayout?.visibility = View.VISIBLE
        binding?.signInLayout?.visibility = View.GONE
    }

    private fun showSignInPrompt() {
        binding?.consentLayout?.visibility = View.GONE
        binding?.signInLayout?.visibility = View.VISIBLE
    }

    /**
     * Sends the whole accumulated request; the outcome arrives through the update observers
     * registered in observeViewModel.
     */
    private fun submitUpdate() {
        createPresenter().updateProfile(updateRequest)
    }

    /**
     * Builds both styled texts, underlines the more-terms link and sets the sign-up label once per
     * initScreen.
     */
    private fun setupTexts() {

        bindDetailText()
        bindHeaderText()

        // Or-ing keeps the text's other paint flags (anti-aliasing among them).
        binding?.moreTermsText?.let { it.paintFlags = it.paintFlags or Paint.UNDERLINE_TEXT_FLAG }
        binding?.signUpButton?.text = resources.getString(R.string.res_not_a_member_yet)

    }

    private fun hideAllSections() {
        binding?.consentLayout?.visibility = View.GONE
        binding?.signInLayout?.visibility = View.GONE
        // The headline and description sit outside the sections: the whole form goes, so a member
        // sees only the loyalty tab's meter.
        binding?.root?.visibility = View.GONE
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): LoyaltyBinding {
        return LoyaltyBinding.inflate(inflater, container, false)
    }

    /**
     * Clears the toolbar title and subtitle and shows the overflow menu icon and the logo instead.
     */
    override fun initViews() {
        super.initViews()
        setTitle("")
        setSubtitle("")
        setToolbarMenu(R.drawable.ic_landing_overflow)
        setActionBarLogoRes(R.drawable.il_sc_logo_new)
    }

    /**
     * The argument is read before any load can deliver consents, and observers are registered
     * here, before onResume starts the loads they report on.
     */
    override fun initScreen() {
        super.initScreen()

        // A missing argument means false, so by default consent results redirect to the profile
        // tab.
        enrolTab = arguments?.getBoolean("enrol_tab") ?: false

        observeViewModel()
        setupTexts()
        setupListeners()

        onDataLoaded()
        disableRefresh()

    }

    /**
     * requestKey and bundle are unused; the reload happens only for a logged-in user and returns
     * through onProfileLoaded.
     */
    private fun onProfileResult(requestKey: String, bundle: Bundle) {
        if (appPreferences?.isLoggedIn() == true) {
            createPresenter().loadProfile("profile")
        }
    }

    /**
     * Copies four fields, turning each null into an empty string. A profile that arrives below
     * STARTED leaves the request unchanged.
     */
    override fun onProfileLoaded(profileDetail: ProfileDetail) {
        if (!lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)) return

        updateRequest.firstName = profileDetail.firstName ?: ""
        updateRequest.lastName = profileDetail.lastName ?: ""
        updateRequest.contactPhone = profileDetail.contactPhone ?: ""
        updateRequest.birthday = profileDetail.birthday ?: ""

    }

    override fun onPagesLoaded(pages: PagesResponse) {
        if (!lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)) return
        // A null anywhere in the chain leaves the link null, which disables openMoreTerms.
        moreTermsLink = pages.links?.moreTerms?.link
    }

    /**
     * Page errors are ignored, so any earlier link stays in place.
     */
    override fun onPagesError(error: String) = Unit

    // Copies the server's consent choices into the update request and picks the section to show
    override fun onConsentsLoaded(consent: ConsentResponse) {
        if (!lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)) return
        // A logged-out user gets nothing recorded and no section change.
        if (appPreferences?.isLoggedIn() == true) {

            val options = consent.options
            // Empties the previous list before pointing at the new one.
            consents?.clear()
            consents = options

            options?.forEach {

                // Records each option's server state under its checkbox key. A null gdpr map
                // records nothing, and a repeated key keeps the last value.
                val gdpr = updateRequest.gdpr
                it?.checkbox?.let { checkbox ->
                    gdpr?.put(checkbox, it.ticked)
                }

                // Only privacy-more options drive the UI, and each one reruns this choice, so the
                // last one wins. With enrolTab true, an unticked option shows the form labelled
                // with its description; a ticked one hides everything.
                if (it != null && it.isPrivacyMore()) {
                    if (!it.ticked) {
                        binding?.privacyCheckBox?.text = it.description
                        // Outside the enrol tab, both the ticked and unticked cases navigate to
                        // the loyalty tab.
                        if (!enrolTab) {
                            navigator?.showProfileTab(ProfileTabsAdapter.loyaltyTab())
                        } else {
                            showConsentForm()
                        }
                    } else {
                        if (!enrolTab) {
                            navigator?.showProfileTab(ProfileTabsAdapter.loyaltyTab())
                        } else {
                            hideAllSections()
                        }
                    }

                }
            }
        }
    }

    /**
     * Consent errors leave the current section and consent list unchanged.
     */
    override fun onConsentError(error: String) = Unit

    /**
     * When the box is ticked, every privacy-more consent is set true, overriding the server's
     * value, before submitting. Otherwise the form is shown again with no message.
     */
    private fun onConfirmConsents() {
        if (privacyChecked) {
            consents?.forEach {
                if (it != null && it.isPrivacyMore()) updateRequest.gdpr?.put(it.checkbox, true)
            }
            submitUpdate()
        } else {
            showConsentForm()
        }
    }

    override fun showErrorMessage(message: String) {
        messageHelper?.showMessage(message)
    }

    /**
     * Emits key "39" with an empty bundle only in enrol-tab mode and only while at least STARTED.
     */
    override fun publishResult() {
        if (lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)) {
            if (enrolTab) {
                setFragmentResult("39", BundleFactory.bundleOf())
            }
        }
    }

    /**
     * The buttons and the link go through ClickUtils.bindClick, while the checkbox uses a plain
     * checked-change listener.
     */
    private fun setupListeners() {
        binding?.signInButton?.let { ClickUtils.bindClick(it) { onSignInClicked() } }
        binding?.signUpButton?.let { ClickUtils.bindClick(it) { onSignUpClicked() } }
        binding?.privacyCheckBox?.setOnCheckedChangeListener { view, isChecked -> onConsentChecked(view, isChecked) }
        binding?.confirmButton?.let { ClickUtils.bindClick(it) { onConfirmConsents() } }
        binding?.moreTermsText?.let { ClickUtils.bindClick(it) { openMoreTerms() } }
    }

    /**
     * Every call returns the same lazily created Koin view model, so repeated calls share one set
     * of states.
     */
    override fun createPresenter(): LoyaltyConsentViewModel = consentViewModel

    private val consentViewModel: LoyaltyConsentViewModel by viewModel()

    /**
     * Observers are owned by the fragment itself, not its view lifecycle, and each state is wired
     * to the view model's own observer objects.
     */
    private fun observeViewModel() {
        val presenter = createPresenter()
        presenter.profileState.data.observe(this, presenter.profileObserver)

        presenter.pagesState.data.observe(this, presenter.pagesObserver)
        presenter.pagesState.error.observe(this, presenter.pagesErrorObserver)

        presenter.consentsState.data.observe(this, presenter.consentsObserver)
        presenter.consentsState.error.observe(this, presenter.consentsErrorObserver)

        presenter.updateState.data.observe(this, presenter.updateObserver)
        presenter.updateState.error.observe(this, presenter.updateErrorObserver)

    }

    /**
     * Reloads on every visible resume. The form is shown at once for a logged-in user and may be
     * replaced when consents arrive. Pages load whether or not the user is logged in.
     */
    override fun onResume() {
        super.onResume()
        if (!lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)) return

        if (isVisible) {
            if (appPreferences?.isLoggedIn() == true) {
                createPresenter().loadProfile("profile")
                createPresenter().loadConsents()
                showConsentForm()
            } else {
                showSignInPrompt()
            }
            createPresenter().loadPages()
        }
    }

    /**
     * Registered in onCreate, so a "38" result is heard even before the views exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFragmentResultListener("38") { requestKey, bundle ->
            onProfileResult(requestKey, bundle)
        }
    }
    
    /**
     * Joins four bold pieces into one headline: black, black, yellow, black. Trailing spaces on
     * the middle two keep the words apart, and every span uses flags 0.
     */
    private fun bindHeaderText() {
        val spannableHeadline = SpannableString(resources.getString(R.string.res_consent_headline))
        spannableHeadline.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.black)), 0, spannableHeadline.length, 0)
        spannableHeadline.setSpan(StyleSpan(BOLD), 0, spannableHeadline.length, 0)

        val spannableSpeed = SpannableString(resources.getString(R.string.res_consent_headline_speed) + " ")
        spannableSpeed.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.black)), 0, spannableSpeed.length, 0)
        spannableSpeed.setSpan(StyleSpan(BOLD), 0, spannableSpeed.length, 0)

        val spannableCommaAnd = SpannableString(resources.getString(R.string.res_consent_headline_comma_and) + " ")
        spannableCommaAnd.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.yellow)), 0, spannableCommaAnd.length, 0)
        spannableCommaAnd.setSpan(StyleSpan(BOLD), 0, spannableCommaAnd.length, 0)

        val spannableOffers = SpannableString(resources.getString(R.string.res_consent_headline_offers))
        spannableOffers.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.black)), 0, spannableOffers.length, 0)
        spannableOffers.setSpan(StyleSpan(BOLD), 0, spannableOffers.length, 0)

        val span = SpannableStringBuilder()
        span.append(spannableHeadline)
        span.append(spannableSpeed)
        span.append(spannableCommaAnd)
        span.append(spannableOffers)

        binding?.headlineText?.text = span
    }

    /**
     * Puts the description, then a blank line from the two newlines, then eight bold pieces in
     * alternating colours. aDomino has no trailing space, so it runs straight into the store text.
     */
    private fun bindDetailText() {
        val spannableHeadline = SpannableString(resources.getString(R.string.res_consent_desc) + " ")
        spannableHeadline.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.yellow)), 0, spannableHeadline.length, 0)
        spannableHeadline.setSpan(StyleSpan(BOLD), 0, spannableHeadline.length, 0)

        val spannableSpeed = SpannableString(resources.getString(R.string.res_consent_desc_if_you) + " ")
        spannableSpeed.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.black)), 0, spannableSpeed.length, 0)
        spannableSpeed.setSpan(StyleSpan(BOLD), 0, spannableSpeed.length, 0)

        val spannableCommaAnd = SpannableString(resources.getString(R.string.res_consent_desc_select) + " ")
        spannableCommaAnd.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.yellow)), 0, spannableCommaAnd.length, 0)
        spannableCommaAnd.setSpan(StyleSpan(BOLD), 0, spannableCommaAnd.length, 0)

        val id = SpannableString(resources.getString(R.string.res_consent_desc_id) + " ")
        id.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.black)), 0, id.length, 0)
        id.setSpan(StyleSpan(BOLD), 0, id.length, 0)

        val greant = SpannableString(resources.getString(R.string.res_consent_desc_greant) + " ")
        greant.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.yellow)), 0, greant.length, 0)
        greant.setSpan(StyleSpan(BOLD), 0, greant.length, 0)

        val twontyFour = SpannableString(resources.getString(R.string.res_consent_desc_twonty_four) + " ")
        twontyFour.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.black)), 0, twontyFour.length, 0)
        twontyFour.setSpan(StyleSpan(BOLD), 0, twontyFour.length, 0)

        val own = SpannableString(resources.getString(R.string.res_consent_desc_own) + " ")
        own.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.black)), 0, own.length, 0)
        own.setSpan(StyleSpan(BOLD), 0, own.length, 0)

        val aDomino = SpannableString(resources.getString(R.string.res_consent_desc_a_domino))
        aDomino.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.yellow)), 0, aDomino.length, 0)
        aDomino.setSpan(StyleSpan(BOLD), 0, aDomino.length, 0)

        val store = SpannableString(resources.getString(R.string.res_consent_desc_store) + " ")
        store.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.black)), 0, store.length, 0)
        store.setSpan(StyleSpan(BOLD), 0, store.length, 0)

        val desc = SpannableString(resources.getString(R.string.res_consent_desc_desc))
        desc.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.yellow)), 0, desc.length, 0)
        desc.setSpan(StyleSpan(BOLD), 0, desc.length, 0)


        val span = SpannableStringBuilder()
        span.append(spannableHeadline).append("\n").append("\n")
        span.append(spannableSpeed)
            .append(spannableCommaAnd)
            .append(id)
            .append(greant)
            .append(twontyFour)
            .append(own)
            .append(aDomino)
            .append(store)
            .append(desc)

        binding?.descriptionText?.text = span
    }

}
