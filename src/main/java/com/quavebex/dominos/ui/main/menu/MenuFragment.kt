/*
 * Hosts the ordering menu as a tabbed pager: an optional combos page first, then one page per menu
 * category, with a basket bar, a filter panel and an in-app banner around it. Menu, store, basket
 * and message results come through observers on the view model and arrive here as showMenu,
 * onBasketCalculated and showMessage. MenuController holds the loaded menu and the selected page
 * across pager rebuilds, BasketController holds the basket, and ProductFilter keeps filter state
 * per category index. Fragment results can hand in a reorder to apply on the next menu load, or a
 * menu to show at once, and banner links can preselect a category, product or combo.
 */
package com.quavebex.dominos.ui.main.menu

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils

import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.banners.BannerLink
import com.quavebex.dominos.io.models.basket.CalculatedResponse
import com.quavebex.dominos.io.models.history.ReorderResponse
import com.quavebex.dominos.io.models.menu.Data
import com.quavebex.dominos.io.models.menu.Menu
import com.quavebex.dominos.io.models.menu.MenuCategory
import com.quavebex.dominos.io.models.menu.filterGroup
import com.quavebex.dominos.io.models.menu.findCombo
import com.quavebex.dominos.io.models.menu.findProduct
import com.quavebex.dominos.io.models.menu.getCategoryByProductId
import com.quavebex.dominos.ui.base.fragment.BaseFragment
import com.quavebex.dominos.ui.main.activity.MainActivity
import com.quavebex.dominos.ui.main.dialog.FiltersBottomDialog
import com.quavebex.dominos.ui.main.dialog.GenericBottomSheetDialog

import adapters.MenuPagerAdapter
import controllers.BasketController
import controllers.MenuController
import databinding.MenuBinding
import databinding.TabItemBinding
import app.menu.filter.ProductFilter
import formatting.formatText
import helpers.BasketHelper
import utils.DimensionUtils
import utils.StringUtils
import utils.ClickUtils

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class MenuFragment : BaseFragment<MenuBinding, MenuView, MenuViewModel>(), MenuView {
    val presenter: MenuViewModel by viewModel()
    override fun createPresenter() = presenter
    private val menuController by inject<MenuController>()
    private val basketState by inject<BasketController>()
    private val basketHelper by inject<BasketHelper>()
    private val productFilter by inject<ProductFilter>()

    private var adapter: MenuPagerAdapter? = null
    private var pageCallback: ViewPager2.OnPageChangeCallback? = null
    /**
     * Category index, not pager position: selectPage subtracts the combos page, and ProductFilter
     * lookups use this value.
     */
    private var currentPage = 0
    private var isSearching = false
    /**
     * Keeps the basket bar's fade-in to the first page with filters that is selected during this
     * fragment's life; basketBarAnimated does the same for the icon bounce in updateBasketBar.
     */
    private var basketAnimated = false
    private var basketBarAnimated = false
    /**
     * Set by the "51" fragment result and held until showMenu manages to apply it to the basket.
     */
    private var reorderResponse: ReorderResponse? = null

    override fun onRefresh() {
        super.onRefresh()
        refreshMenu()
    }
    override fun initViews() {
        super.initViews()
        showDefaultToolbar()
    }

    /**
     * The basket is cleared and then restored before the bar is drawn, so the bar reflects the
     * restored basket, and the observers are registered before onRefresh starts the menu load.
     */
    override fun initScreen() {
        super.initScreen()
        basketState.clear()
        basketState.restore()
        observeViewModel()
        updateBasketBar()
        onRefresh()
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) =
        MenuBinding.inflate(inflater, container, false)

    override fun onBackStackResumed() {
        super.onBackStackResumed()
        // isSearching is set while the search screen is on top. Returning from it restores the
        // toolbar; any other resume offers to leave the menu.
        if (isSearching) {
            isSearching = false
            showDefaultToolbar()
        } else {
            showExitDialog()
        }
    }

    /**
     * Menus that arrive while the fragment is below STARTED or hidden are dropped, so nothing here
     * touches a view that is not on screen.
     */
    override fun showMenu(menu: Menu, reload: Boolean) {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) && isVisible) {
            stopRefreshing()

            basketHelper.setup(menu, presenter.getMenuSettings())
            productFilter.fillFilters(menuController)

            val uniqueName = resources.getString(R.string.unique_product)
            menu.filterGroup(uniqueName)
            setupPager(reload)
            menuController.getSelectedStore()?.id?.let(presenter::loadStore)
            // A reorder is applied at most once: after it succeeds the basket is recalculated and
            // the response is dropped, so later menu loads keep the basket as it is.
            if (menuController.applyReorder(requireContext(), reorderResponse, basketState, menuController)) {
                presenter.calculateBasket(basketState.basket)
                reorderResponse = null
            }
        }
    }

    override fun onBasketCalculated(calculatedResponse: CalculatedResponse) {
        menuController.setSwapDeliveryMethod(calculatedResponse.swapDeliveryMethod)
        updateBasketBar()
    }

    /**
     * The banner shows only while the preference flag is set, and the flag is cleared right after,
     * so the message is shown once. Null or empty messages leave the flag untouched.
     */
    override fun showMessage(message: String?) {
        val profile = appPreferences ?: return
        if (profile.hasInAppMenuMessage() && !message.isNullOrEmpty()) {
            binding?.bannerView?.visibility = View.VISIBLE
            binding?.bannerText?.text = message
            val animation = AnimationUtils.loadAnimation(requireContext(), R.anim.fade_in)
            binding?.bannerView?.startAnimation(animation)
            binding?.bannerFab?.let {
                ClickUtils.bindClick(it) { hideBannerView() }
            }
            
            appPreferences?.setInAppMenuMessage(false)
        }
    }

    /**
     * Options menu participation is needed for the search item. Key "51" stores a reorder for the
     * next showMenu, and key "52" shows a menu at once as a reload.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        setFragmentResultListener("51", ::onOpenMenuResult)
        setFragmentResultListener("52", ::onRefreshMenuResult)
    }

    /**
     * Request 18 with the manual_update extra only redraws the bar. Without that extra, or with no
     * extras, the session is refreshed and then the basket is recalculated. Request 19 clears
     * basket and menu state before opening the tracker.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 18) {
            if (data != null && data.extras != null && data.extras!!.getBoolean("manual_update")) {
                updateBasketBar()
            } else {
                presenter.refreshSession { submitBasket() }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 19) {
            basketState.clear()
            menuController.clear()
            navigator?.showTracker()
        }
    }

    /**
     * showDefaultToolbar replaces the activity's navigation click with the exit dialog, so the
     * activity's drawer toggle handler is put back before the view goes.
     */
    override fun onDestroyView() {
        (requireActivity() as? MainActivity)?.setupDrawerToggleClick()
        super.onDestroyView()
    }

    //region Toolbar
    override fun onPrepareOptionsMenu(menu: android.view.Menu) {
        super.onPrepareOptionsMenu(menu)

        val searchMenuItem = menu.findItem(R.id.searchFragmentFragment)
        searchMenuItem.isVisible = !isSearching && !menuController.isTakeAway()
    }

    /**
     * Setting isSearching here is what makes onBackStackResumed restore the default toolbar
     * instead of offering to exit.
     */
    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.searchFragmentFragment -> {
            showSearchToolbar()
            isSearching = true
            navigator?.showProfileFragment(parentFragmentManager, R.id.fragmentContainer)
            true
        }

        else -> super.onOptionsItemSelected(item)
    }
    //endregion

    private fun observeViewModel() {
        presenter.getMenuResult().let { viewModel ->
            viewModel.data().observe(this, presenter.menuObserver())
            viewModel.state().observe(this, presenter.menuErrorObserver())
        }

        presenter.getStoreResult().data().observe(this, presenter.storeObserver())
        presenter.getBasketResult().let { viewModel ->
            viewModel.data().observe(this, presenter.basketObserver())
            viewModel.state().observe(this, presenter.basketErrorObserver())
        }

        presenter.getMessageResult().data().observe(this, presenter.messageObserver())
    }

    /**
     * Turns a category into a pager position. With combos, the category at index 2 sits at
     * position 3. indexOf gives -1 for an unknown category: with combos that becomes 0, the combos
     * page; without combos the final check turns -1 into 0. A null category also yields 0.
     */
    private fun getCategoryIndex(category: MenuCategory?): Int {
        var index = 0
        if (category != null) {
            val offset = if (menuController.hasCombos()) 1 else 0
            index = offset + (menuController.menu.menuCategories?.indexOf(category) ?: 0)
        }

        return if (index == -1) 0 else index
    }

    //region Filters
    private fun showFilterDialog() {
        val filters = productFilter.getFiltersForCategory(menuController, currentPage)
        try {
            val dialog = FiltersBottomDialog.newInstance(
                    filters as java.util.ArrayList<Data>, menuController.menu.filter?.title ?: ""
                )
            dialog.applySubject
                .doOnNext { data ->
                    onSignUpSuccess()
                    val listener = productFilter.getListener(currentPage)
                    listener?.onProductsChanged(filters)

                    setBasketVisible(data.isSelected == true)
                }
                .subscribe()
            dialog.selectionSubject
                .doOnNext { 
                    productFilter.updateFilters(menuController, currentPage)
                    dialog.refreshAdapter()
                }
                .subscribe()

            dialog.dismissSubject
                .doOnNext {  }
                .subscribe()

            dialog.show(parentFragmentManager, FiltersBottomDialog.tag)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }
    //endregion

    //region Pager
    private fun selectPage(position: Int) {
        // The combos page never shows the filter container; the first category does.
        // With combos, pager position 3 maps to category index 2.
        if (menuController.isFilterEnabled() && (position > 0 || !menuController.hasCombos())) {
            currentPage = if (menuController.hasCombos()) (position - 1) else position

            val category = menuController.menu.menuCategories?.get(currentPage)
            if (productFilter.hasFilters(category)) {
                if (!basketAnimated) {
                    val animation = AnimationUtils.loadAnimation(requireContext(), R.anim.fade_in)
                    binding?.basketBar?.root?.startAnimation(animation)
                    basketAnimated = true
                }

                binding?.filterContainer?.visibility = View.VISIBLE
            } else {
                binding?.filterContainer?.visibility = View.GONE
            }

            // The filter button is bound on each page change that reaches this branch, and the
            // dialog reads currentPage when it opens, so it always opens for the page that is
            // showing.
            binding?.filterFab?.let {
                ClickUtils.bindClick(it) { showFilterDialog() }
            }
            // Basket visibility follows whether the current category has any selected filter.
            setBasketVisible(productFilter.containsSelected(category?.filters))
        } else {
            binding?.filterContainer?.visibility = View.GONE
        }
    }

    private fun resolveBannerPosition(): Int {
        // Without a banner link this is the start page: 0, the combos page or, without combos, the
        // first category. A combo link selects the combo but keeps this position.
        var position = 0
        val link = dialogManager?.getPendingLink()
        // Clearing the link right away means a banner link is acted on once, even when it matches
        // nothing.
        dialogManager?.clearPendingLink()

        if (link != null) {
            if (link.itemType === BannerLink.ItemType.CATEGORY) {
                val category = findCategoryForLink(link)
                position = getCategoryIndex(category)
            } else if (link.itemType === BannerLink.ItemType.PRODUCT) {
                // A product link also selects the product in the controller. The page returned is
                // that product's category, or 0 when no product matches.
                val category = openProduct(link)
                position = getCategoryIndex(category)
            } else if (link.itemType === BannerLink.ItemType.COMBO) {
                openCombo(link)
            }
        }

        return position
    }

    /**
     * Null entries in the category list are skipped, and the first category whose id matches wins.
     */
    private fun findCategoryForLink(link: BannerLink): MenuCategory? =
        menuController.menu.menuCategories?.firstOrNull { category ->
            category != null && category.id == link.itemId
        }

    private fun openProduct(link: BannerLink): MenuCategory? {
        val product = menuController.menu.findProduct(link.itemId)
        return if (product != null) {
            menuController.selectProduct(product)
            menuController.menu.getCategoryByProductId(product.id)
        } else {
            null
        }
    }

    private fun openCombo(link: BannerLink) {
        menuController.menu.findCombo(link.itemId)?.let(menuController::selectCombo)
    }

    /**
     * The adapter is built once and only notified on later setups. A page already stored in the
     * controller wins over a banner link, so resolveBannerPosition, and with it the clearing of
     * the pending link, runs only when no page has been selected yet.
     */
    private fun setupPager(reload: Boolean) {
        if (adapter == null) {
            adapter = MenuPagerAdapter(this, menuController, requireActivity())
        } else {
            adapter?.notifyDataSetChanged()
        }
        menuController.setSelectedPage(menuController.getSelectedPage() ?: resolveBannerPosition())
        selectPage(menuController.getSelectedPage() ?: 0)

        binding?.pager?.let { pager ->
            pager.adapter = adapter
            // Every category page stays alive offscreen, so switching tabs does not rebuild pages.
            pager.offscreenPageLimit = menuController.menu.menuCategories?.size ?: -1
            // One callback per pager: the one an earlier setup registered goes first.
            pageCallback?.let(pager::unregisterOnPageChangeCallback)
            pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // The page is stored in the controller first, so a later setupPager rebuild
                    // reopens the same tab.
                    menuController.setSelectedPage(position)

                    selectPage(position)
                    // Same mapping as adjustedCategoryIndex, except that position 0 with combos
                    // still looks up category 0; that category is not used, because the label then
                    // comes from the combos title.
                    val category = menuController.menu.menuCategories
                        ?.get(if (position == 0 || !menuController.hasCombos()) position else position - 1)
                    val label = if (position == 0 && menuController.hasCombos()) {
                        menuController.menu.combos?.title
                    } else {
                        category?.name
                    }
                    analyticsTracker?.trackCategory(label)
                }
            }.also { pageCallback = it })

            pager.setCurrentItem(menuController.getSelectedPage() ?: 0)
        }

        // A new mediator is attached on every setup, and each tab is rebuilt through configureTab.
        binding?.tabLayout?.let { tabLayout ->
            binding?.pager?.let { viewPager ->
                TabLayoutMediator(tabLayout, viewPager) { tab, position ->
                    configureTab(tab, position)
                }.attach()
            }
        }

        // Only reloads coming from the "52" result reach here with reload set, and they post key
        // "53" so the basket can be notified.
        if (reload) {
            setFragmentResult("53", bundleOf("Notify Basket" to ""))
        }
    }

    /**
     * The tab layout is inflated into the tab's own view and then set as its custom view, after
     * its image and title are filled.
     */
    private fun configureTab(currentTab: TabLayout.Tab, position: Int) {
        val tab = TabItemBinding.inflate(LayoutInflater.from(context), currentTab.view, true)
        loadTabImage(position, tab)
        loadTabTitle(position, tab)
        currentTab.setCustomView(tab.root)
    }

    private fun loadTabImage(position: Int, tab: TabItemBinding) {
        // Typed Any? because Glide takes either a URL or a drawable resource id. A category
        // prefers its large image, then its normal image, then the generic icon; the combos tab
        // falls back to the deals icon.
        var imgUrl: Any? = R.drawable.ic_category
        if (position == 0 && menuController.hasCombos()) {
            imgUrl = menuController.menu.combos?.imageUrl ?: R.drawable.ic_deals
        } else {
            menuController.menu.menuCategories?.let { menuCategories ->
                imgUrl = menuCategories[adjustedCategoryIndex(position)]?.largeImageUrl
                    ?: menuController.menu.menuCategories?.get(adjustedCategoryIndex(position))?.imageUrl
                            ?: R.drawable.ic_category
            }
        }

        Glide.with(requireActivity())
            .asBitmap()
            .placeholder(R.drawable.ic_category)
            .load(imgUrl)
            .dontAnimate()
            .dontTransform()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(tab.icon)
    }

    private fun loadTabTitle(position: Int, tab: TabItemBinding) {
        // Without a combos title the deals string is used. A category with no name gives an empty
        // string to formatTitle.
        tab.title.text = if (position == 0 && menuController.hasCombos()) {
            menuController.menu.combos?.title ?: getString(R.string.deals)
        } else {
            StringUtils.formatTitle(
                menuController.menu.menuCategories?.get(adjustedCategoryIndex(position))?.name ?: ""
            )
        }
        // Two lines at minimum keep every tab the same height, whether its title wraps or not.
        tab.title.minLines = 2
        // The dimension is read in pixels, truncated to Int and then converted. With no context
        // the size becomes 0f.
        tab.title.textSize = context?.let { context ->
            DimensionUtils.converDpToSp(
                resources.getDimension(R.dimen.categories_default_text_size).toInt(),
                context
            )
        } ?: 0f
    }

    // The combos page, when shown, comes before the categories
    private fun adjustedCategoryIndex(position: Int): Int {
        return if (menuController.hasCombos()) {
            position - 1
        } else {
            position
        }
    }
    //endregion

    //region Toolbar
    private fun showDefaultToolbar() {
        setToolbarBackground(R.drawable.full_stiped)
        setNavigationIcon(null)
        tintNavigationIcon(ContextCompat.getColor(requireContext(), R.color.white))

        val isTakeAway = menuController.isTakeAway()
        val deliveryInfo = when {
            isTakeAway -> ""
            menuController.isScheduledOrder() -> getString(R.string.delivery_in)
            else -> getString(R.string.delivery_eta)
        }

        setTitle(deliveryInfo)

        val address = menuController.getSelectedStore()?.fullAddress ?: ""
        setSubtitle(address)

        (requireActivity() as? MainActivity)?.setNavigationClickListener {
            showExitDialog()
        }

        // Invalidating makes onPrepareOptionsMenu run again, so the search item's visibility
        // follows the new isSearching and take-away state.
        requireActivity().invalidateOptionsMenu()
        setPanelVisibility(isVisible = true)
    }

    /**
     * The navigation button here leaves search mode instead of offering to exit, and the menu
     * content is hidden while search is shown.
     */
    private fun showSearchToolbar() {
        setToolbarBackground(R.drawable.full_stiped)
        setNavigationIcon(null)
        tintNavigationIcon(ContextCompat.getColor(requireContext(), R.color.white))
        setTitleRes(R.string.set_delivery)
        setSubtitle("")

        (requireActivity() as? MainActivity)?.setNavigationClickListener {
            isSearching = false
            showDefaultToolbar()
        }

        requireActivity().invalidateOptionsMenu()
        setPanelVisibility(isVisible = false)
    }

    /**
     * The two views are inverse: true shows the menu content and hides defaultToolbar, and false
     * does the opposite.
     */
    private fun setPanelVisibility(isVisible: Boolean) {
        binding?.defaultToolbar?.visibility = if (!isVisible) View.VISIBLE else View.GONE
        binding?.contentLayout?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }
    //endregion

    //region Container
    private fun applyCollapsedConstraints() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(binding?.contentLayout)

        constraintSet.connect(
            R.id.itemNameText,
            ConstraintSet.TOP, R.id.guideline4, ConstraintSet.TOP, 0
        )
        constraintSet.connect(
            R.id.itemRecyclerView,
            ConstraintSet.TOP, R.id.itemNameText, ConstraintSet.BOTTOM, 0
        )
        constraintSet.connect(
            R.id.profileImage,
            ConstraintSet.TOP, R.id.itemRecyclerView, ConstraintSet.BOTTOM, 0
        )
        constraintSet.connect(
            R.id.profileImage,
            ConstraintSet.BOTTOM, R.id.guideline, ConstraintSet.TOP, 0
        )
        constraintSet.applyTo(binding?.contentLayout)
    }

    private fun applyExpandedConstraints() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(binding?.contentLayout)

        constraintSet.connect(
            R.id.itemNameText,
            ConstraintSet.TOP, R.id.guideline4, ConstraintSet.TOP, 0
        )
        constraintSet.connect(
            R.id.itemRecyclerView,
            ConstraintSet.TOP, R.id.itemNameText, ConstraintSet.BOTTOM, 0
        )
        constraintSet.connect(
            R.id.profileImage,
            ConstraintSet.TOP, R.id.itemRecyclerView, ConstraintSet.BOTTOM, 0
        )
        constraintSet.connect(
            R.id.profileImage,
            ConstraintSet.BOTTOM, R.id.guideline4, ConstraintSet.BOTTOM, 0
        )
        constraintSet.applyTo(binding?.contentLayout)
    }

    /**
     * The slide-up plays only when the container is shown; hiding it is immediate.
     */
    private fun setBasketVisible(isBasketVisible: Boolean) {
        val animation = AnimationUtils.loadAnimation(context, R.anim.slide_up_fast)
        binding?.basketContainer?.visibility = if (isBasketVisible) View.VISIBLE else View.GONE

        if (isBasketVisible) {
            binding?.basketContainer?.startAnimation(animation)
        }
    }

    /**
     * The bar shows only for non-take-away orders with items, but the constraints depend only on
     * whether the basket is empty, so a take-away basket with items still gets the collapsed
     * layout. The total comes from the last calculated response and is 0 before any calculation.
     */
    private fun updateBasketBar() {
        val binding = binding?.basketBar ?: return
        val canShowBasket = !menuController.isTakeAway() && !basketState.isEmpty()
        binding.root.visibility = if (canShowBasket) View.VISIBLE else View.GONE
        if (!basketState.isEmpty()) {
            applyCollapsedConstraints()
        } else {
            applyExpandedConstraints()
        }
        val animation = AnimationUtils.loadAnimation(requireContext(), R.anim.fade_in)
        binding.root.startAnimation(animation)

        val price = basketState.calculatedResponse?.basketTotal?.toFloat() ?: 0f

        binding.totalText.let {
            it.text = formatText(getString(R.string.total_price, price))
        }

        if (!basketBarAnimated) {
            val iconAnimation = AnimationUtils.loadAnimation(context, R.anim.bounce)
            this.binding?.basketBar?.basketIcon?.startAnimation(iconAnimation)
            basketBarAnimated = true
        }

        // The click is bound again on each update, so checkout always opens from the current bar.
        binding.basketButton.let {
            ClickUtils.bindClick(it) { navigator?.showCheckout(this) }
        }
    }

    private fun onOpenMenuResult(requestKey: String, result: Bundle) {
        // A missing or null parcelable falls back to an empty ReorderResponse, so reorderResponse
        // is not null after this result arrives.
        reorderResponse = getParcelableCompat(result, "Open Menu", ReorderResponse()) as ReorderResponse? ?: ReorderResponse()
    }

    private fun onRefreshMenuResult(requestKey: String, result: Bundle) {
        // The default toolbar is restored before the menu is shown, because this result can arrive
        // while search mode is active.
        val menu = getParcelableCompat(result, "Refresh Menu", Menu()) as Menu? ?: Menu()
        showDefaultToolbar()
        showMenu(menu, true)
    }

    /**
     * A non-empty basket asks for confirmation first. Only the accept button clears the basket and
     * leaves; declining keeps both. With an empty basket the fragment leaves at once.
     */
    private fun showExitDialog() {
        if (!basketState.isEmpty()) {
            val dialog = GenericBottomSheetDialog.newInstance(
                    getString(R.string.warning),
                    getString(R.string.cancel_order),
                    resources.getString(R.string.decline),
                    resources.getString(R.string.accept),
                )
            dialog.rightButtonClicks
                .doOnNext {
                    basketState.clear()
                    popBackStack()
                }
                .subscribe()
            dialog.show(parentFragmentManager, GenericBottomSheetDialog.TAG)
        } else {
            popBackStack()
        }
    }
    //endregion

    private fun submitBasket() {
        presenter.calculateBasket(basketState.basket)
    }

    private fun hideBannerView() {
        val animation = AnimationUtils.loadAnimation(requireContext(), R.anim.fade_out)
        binding?.bannerView?.startAnimation(animation)
        binding?.bannerView?.visibility = View.GONE
    }

    /**
     * The store code, delivery type and delivery time all come from the controller, so the menu
     * reloads for the current order settings; the result arrives later through the menu observer.
     */
    private fun refreshMenu() {
        presenter.loadMenu(
            menuController.getStoreCode(),
            menuController.getDeliveryType(),
            menuController.getDeliveryTime()
        )
    }
}
