/*
 * Shows the profile information screen: each resume or pull-to-refresh asks the view model to
 * fetch pages, and the results come back through the ProfileInformationView callbacks this
 * fragment implements. onPagesLoaded stores the links, sets which sections are visible from
 * feature flags and the allergens link, and fills the pages list. Click handlers open social
 * links, the dialer, legal pages, or a web dialog for a tapped page. An allergen download either
 * starts at once or waits for a storage-permission result, and a successful download response is
 * written to Downloads by ResponseWriter. initScreen must register the observers before any data
 * arrives, or results never reach the view model handlers.
 */
package com.quavebex.dominos.ui.main.profile.information

import databinding.ProfileInformationBinding
import utils.FeatureFlags
import utils.PhoneDialer
import utils.ResponseWriter
import utils.SocialLinks
import utils.ClickUtils
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import com.quavebex.dominos.io.models.profile.Links
import com.quavebex.dominos.io.models.profile.Page
import com.quavebex.dominos.io.models.profile.PagesResponse
import com.quavebex.dominos.ui.base.fragment.BaseFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import org.koin.androidx.viewmodel.ext.android.viewModel
import retrofit2.Response
import adapters.PagesAdapter

class ProfileInformationFragment : BaseFragment<ProfileInformationBinding, ProfileInformationView, ProfileInformationViewModel>(), ProfileInformationView {

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): ProfileInformationBinding {
        return ProfileInformationBinding.inflate(inflater, parent, false)
    }

    /**
     * The same view model instance is handed to the base class through createPresenter.
     */
    private val infoViewModel: ProfileInformationViewModel by viewModel()

    override fun createPresenter() = infoViewModel

    /**
     * Built once on first use, so the click stream subscribed in setupAdapter and the items set in
     * populatePages belong to one adapter.
     */
    private val adapter by lazy { createAdapter() }

    private fun createAdapter() = PagesAdapter()

    /**
     * Holds the last links from onPagesLoaded and is null until the first load.
     * onStoragePermissionResult reads it, because the permission result carries no link.
     */
    private var links: Links? = null

    /**
     * The fragment is the lifecycle owner for all four observers. Each observer forwards to a view
     * model handler, which answers back through this view. Only the profile repository also has
     * its load state observed.
     */
    private fun observeViewModel() {
        infoViewModel.apply {
            profileStatus.data().observe(this@ProfileInformationFragment, profileLiveData)
            profileStatus.state().observe(this@ProfileInformationFragment, stateLiveData)
            authStatus.data().observe(this@ProfileInformationFragment, authLiveData)
            downloadStatus.data().observe(this@ProfileInformationFragment, responseLiveData)
        }
    }

    private fun refreshData() {
        infoViewModel.fetchProfile()
    }

    private fun setupAdapter() {
        binding?.rvPages?.adapter = adapter

        // Each emitted page is opened in a web dialog, while this view lives.
        disposables.add(adapter.pageClicks()
            .doOnNext { openPage(it) }
            .subscribe())
    }

    private fun openPage(page: Page) {
        navigator?.showWebDialog(page, null, false)
    }

    /**
     * An empty list leaves the adapter's earlier items in place instead of clearing them.
     */
    private fun populatePages(pages: List<Page>) {

        if (pages.isNotEmpty()) {

            adapter.setItems(pages)
        }
    }

    private fun setupClickListeners() {
        // Apply delayed click to all relevant views
        binding?.ivFacebook?.let { ClickUtils.bindClick(it) { onFacebookClick() } }
        binding?.ivInstagram?.let { ClickUtils.bindClick(it) { onInstagramClick() } }
        binding?.vlSocial?.let { ClickUtils.bindClick(it) { onSocialLinkClick() } }
        binding?.ivShare?.let { ClickUtils.bindClick(it) { onShareClick() } }
        binding?.ivCall?.let { ClickUtils.bindClick(it) { onCallClick() } }

        // Apply click with a custom delay of 300
        binding?.tStoresTerms?.let { ClickUtils.bindClickWithDelay(it, 300) { onTermsClick() } }
        binding?.tStoresPrivacy?.let { ClickUtils.bindClickWithDelay(it, 300) { onPrivacyClick() } }
        binding?.tStoresLegal?.let { ClickUtils.bindClickWithDelay(it, 300) { onLegalClick() } }
    }

    /**
     * The permission result comes back in onLocationPermissionResult, which opens the stores
     * screen only when permission is granted.
     */
    private fun onShareClick() {
        activity?.let {
            infoViewModel.requestLocationPermissions(it)
        }
    }

    private fun onCallClick() {
        PhoneDialer.call(requireContext(), "11111")
    }

    private fun onTermsClick() {
        SocialLinks.openTerms(requireContext(), "")
    }

    private fun onPrivacyClick() {
        SocialLinks.openPrivacy(requireContext(), "")
    }

    private fun onLegalClick() {
        SocialLinks.openLegal(requireContext(), "")
    }

    private fun onFacebookClick() {
        SocialLinks.openUrl(requireContext(), "https://www.facebook.com/SamplePizzaShop")
    }

    private fun onInstagramClick() {
        SocialLinks.openInstagram(requireContext(), "samplepizzashop")
    }

    private fun onSocialLinkClick() {
        SocialLinks.openSocialPage(requireContext(), "SamplePizzaShop")
    }

    /**
     * The social flag controls the social title and the call button. The contact flag controls the
     * terms, privacy and legal texts. The nutrition button is hidden when links or allergens are
     * null; otherwise it shows the allergen title and gets a click binding that captures these
     * links.
     */
    private fun updateLinksVisibility(links: Links?) {

        with (binding) {

            this?.tvSocialMediaTitle?.visibility = if (FeatureFlags.isSocialEnabled()) View.VISIBLE else View.GONE
            this?.ivCall?.visibility = if (FeatureFlags.isSocialEnabled()) View.VISIBLE else View.GONE

            this?.tStoresTerms?.visibility = if (FeatureFlags.isContactEnabled()) View.VISIBLE else View.GONE
            this?.tStoresPrivacy?.visibility = if (FeatureFlags.isContactEnabled()) View.VISIBLE else View.GONE
            this?.tStoresLegal?.visibility = if (FeatureFlags.isContactEnabled()) View.VISIBLE else View.GONE
        }

        if (links == null) {

            binding?.btNutritionInformation?.visibility = View.GONE

            return
        }

        if (links.allergens != null) {

            binding?.btNutritionInformation?.text = links.allergens?.title
            binding?.btNutritionInformation?.isEnabled = true
            binding?.btNutritionInformation?.visibility = View.VISIBLE

            binding?.btNutritionInformation?.let { ClickUtils.bindClick(it) { onAllergensClick(links) } }

        } else {

            binding?.btNutritionInformation?.visibility = View.GONE
        }
    }

    /**
     * On API 33 (TIRAMISU) and above, the download starts with no storage permission. Below that,
     * permission is requested and the download resumes in onStoragePermissionResult, using the
     * stored links field.
     */
    private fun onAllergensClick(links: Links) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            val link = links.allergens?.link

            if (link != null) {

                infoViewModel.downloadFile(link)
            }

        } else {

            activity?.let {
                infoViewModel.requestStoragePermissions(it)
            }
        }
    }

    override fun onStoragePermissionResult(storageGranted: Boolean) {

        if (storageGranted) {

            links?.allergens?.link?.let { infoViewModel.downloadFile(it) }
        }
    }

    override fun onLocationPermissionResult(locationGranted: Boolean) {

        if (locationGranted) {

            navigator?.showStoresFragment()
        }
    }

    /**
     * The observers are attached before any refresh, so the first response is delivered. vlSocial
     * stays visible if any one of the four flags is on, and is hidden only when all four are off.
     */
    override fun initScreen() {
        super.initScreen()

        observeViewModel()
        setupAdapter()
        setupClickListeners()

        binding?.vlSocial?.visibility =
            if (FeatureFlags.isDealsEnabled() || FeatureFlags.isSocialEnabled() || FeatureFlags.isContactEnabled() || FeatureFlags.isLegalEnabled()) View.VISIBLE else View.GONE
    }

    /**
     * Reloads every time the screen returns to the foreground, not only on first display.
     */
    override fun onResume() {
        super.onResume()
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            refreshData()
        }
    }

    override fun onRefresh() {
        super.onRefresh()
        refreshData()
    }

    /**
     * stopRefreshing ends the pull-to-refresh indicator. links is stored before the visibility
     * update, so a later permission result uses this response's allergen link. A null pages list
     * leaves the list unchanged.
     */
    override fun onPagesLoaded(pages: PagesResponse) {
        super.onPagesLoaded(pages)

        stopRefreshing()

        links = pages.links

        updateLinksVisibility(pages.links)

        pages.pages?.let {

            populatePages(it)
        }
    }

    /**
     * The refresh indicator is stopped here too, so a failed load does not leave it spinning.
     */
    override fun showError(error: String) {
        super<BaseFragment>.showError(error)
        stopRefreshing()
        messageHelper?.showMessage(error)
    }

    /**
     * The body is empty, so failed download responses show nothing on this screen.
     */
    override fun onResponseFailed(error: String) {
    }

    /**
     * The coroutine runs on the main dispatcher in GlobalScope, so it is not tied to the
     * fragment's lifecycle. requireActivity needs the fragment to still be attached when the
     * coroutine runs.
     */
    override fun handleResponse(response: Response<ResponseBody>) {
        GlobalScope.launch(Dispatchers.Main){

            ResponseWriter.saveResponseToDownloads(requireActivity(), response)

            println("Running in the background thread: ${Thread.currentThread().name}")
        }
    }
}
