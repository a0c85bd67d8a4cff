/*
 * Builds a two-half pizza on one screen: the user picks a left and a right product, a size and a
 * pan, sees the price of the pair, and then either adds it to the basket or returns it to the
 * target fragment as a Half Deal item. onViewReady registers the presenter observers and then
 * builds the size list before the pan list. Size and pan choices are checked against the chosen
 * halves and can open a replace dialog. Every change calls addToBasket, which hands a one-item
 * basket copy to the presenter, and onCalculatedResponse picks the pair's price from the result.
 * Halves come back from the product list and detail screens through onActivityResult.
 */
package com.quavebex.dominos.ui.main.halfandhalf

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.Glide
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.basket.CalculatedResponse
import com.quavebex.dominos.io.models.basket.addProduct
import com.quavebex.dominos.io.models.menu.BasketProduct
import com.quavebex.dominos.io.models.menu.Pan
import com.quavebex.dominos.io.models.menu.Product
import com.quavebex.dominos.io.models.menu.Size
import com.quavebex.dominos.io.models.menu.findAvailablePanSizes
import com.quavebex.dominos.io.models.menu.findAvailablePans
import com.quavebex.dominos.io.models.menu.findDefaultPan
import com.quavebex.dominos.io.models.menu.findDefaultSpec
import com.quavebex.dominos.io.models.menu.findPan
import com.quavebex.dominos.io.models.menu.findPanIdentifier
import com.quavebex.dominos.io.models.menu.findSelectedCombined
import com.quavebex.dominos.io.models.menu.findSizes
import com.quavebex.dominos.io.models.menu.isAvailable
import com.quavebex.dominos.ui.base.BaseFragment
import com.quavebex.dominos.ui.main.dialog.GenericBottomSheetDialog
import com.quavebex.dominos.ui.main.product.PanAdapter
import com.quavebex.dominos.ui.main.product.SizeAdapter
import controllers.BasketController
import controllers.MenuController
import databinding.FragmentHalfAndHalfBinding
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import utils.OrderType
import utils.onClick as clicks
import utils.onClick

/**
 * Half & Half selection screen, used both for Half Deal products ([isHalfDeal])
 * and for regular Half & Half pizzas.
 */
class HalfAndHalfFragment(
    private val availableProducts: MutableList<Product?>,
    private val isHalfDeal: Boolean,
    private val selectedPosition: Int
) : BaseFragment<FragmentHalfAndHalfBinding, CalculatedResponseListener, HalfAndHalfPresenter>(), CalculatedResponseListener {

    // ──────────────────────────────── State ─────────────────────────────────

    private var leftProduct: Product? = null
    /**
     * The combination can be priced, added or returned only while both halves are non-null; the
     * replace dialog resets one or both to null.
     */
    private var rightProduct: Product? = null
    /**
     * Written only by selectSize; after a half returns in Half Deal mode it is used to rebuild the
     * pan list, and while it is null that rebuild is skipped.
     */
    private var selectedSize: Size? = null
    /**
     * Flipped only by the continue button's clicks handler, and its new value is passed to
     * setDoughVisibility as the forced-open flag.
     */
    private var isDoughExpanded = true

    // ──────────────────────────────── DI ───────────────────────────────────

    private val presenter by viewModel<HalfAndHalfPresenter>()
    private val menuController by inject<MenuController>()
    private val basketController by inject<BasketController>()
    private val sizeAdapter by lazy { SizeAdapter() }
    /**
     * Holds the selected pan and spec used by validation, filtering and the final BasketProduct;
     * its menuController is the same injected instance used throughout this fragment.
     */
    private val panAdapter by lazy { PanAdapter(null, menuController) }

    // ──────────────────────────────── Bindings ─────────────────────────────

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentHalfAndHalfBinding =
        FragmentHalfAndHalfBinding.inflate(inflater, container, false)

    /**
     * Hands the Koin-provided view model to the base class, so the base class and this fragment
     * share one presenter.
     */
    override fun createPresenter(): HalfAndHalfPresenter = presenter

    // ──────────────────────────────── Lifecycle ────────────────────────────

    override fun onViewReady() {
        super.onViewReady()
        // Observers are registered before setup, because size setup can already emit selections
        // that reach addToBasket.
        observeViewModel()
        setupClickListeners()
        // Builds the size list before the pan list, because pan setup reads the size index that
        // size setup sets to 0.
        setupHalfSection()
    }

    // ──────────────────────────────── Click Listeners ──────────────────────

    private fun setupClickListeners() {
        // The header shows the menu's half image, cached on disk and centre-cropped, with a
        // placeholder while it loads.
        binding?.headerImage?.let { image ->
            Glide.with(requireContext())
                .load(menuController.menu.half?.image_url)
                .placeholder(R.drawable.img_pizza_placeholder).centerCrop().dontAnimate().dontTransform().diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(image)
        }
        binding?.arrowButton?.clicks { closeScreen() }
        binding?.content?.dough?.continueButton?.clicks { toggleDough() }
        // onAddOrNext does nothing until both halves are chosen.
        binding?.basketBar?.addButton?.clicks { onAddOrNext() }
    }

    /**
     * Passing true forces the dough list open; passing false makes setDoughVisibility toggle it
     * from its current visibility.
     */
    private fun toggleDough() {
        isDoughExpanded = !isDoughExpanded
        setDoughVisibility(isDoughExpanded)
    }

    private fun onAddOrNext() {
        if (leftProduct != null && rightProduct != null) {
            // Put the specs matching the selected pan first
            leftProduct?.specs?.sortByDescending { spec ->
                spec?.findDefaultPan(menuController.menu)?.findSelectedCombined(menuController.menu) ==
                        panAdapter.selectedPan?.findSelectedCombined(menuController.menu)
            }
            // sortByDescending sorts the product's mutable spec list in place, so specs[0] is
            // later the matching spec when onCalculatedResponse looks up the price.
            rightProduct?.specs?.sortByDescending { spec ->
                spec?.findDefaultPan(menuController.menu)?.findSelectedCombined(menuController.menu) ==
                        panAdapter.selectedPan?.findSelectedCombined(menuController.menu)
            }
            val finalProduct = BasketProduct(
                leftProduct, rightProduct, panAdapter.selectedSpec, menuController.menu
            )
            // Only a regular Half & Half goes straight into the real basket; a Half Deal item is
            // returned to the caller in the intent.
            if (!isHalfDeal) {
                basketController.basket.addProduct(requireContext(), finalProduct)
            }
            // If no target fragment is set, no result is delivered, but the screen still closes.
            targetFragment?.onActivityResult(
                targetRequestCode, Activity.RESULT_OK,
                Intent().apply {
                    if (!isHalfDeal) {
                        putExtra("manual_update", false)
                    } else {
                        putExtra("selected_pos", selectedPosition)
                        putExtra("half_deal_product", finalProduct)
                    }
                }
            )
            closeScreen()
        }
    }

    // ──────────────────────────────── Setup halves ─────────────────────────

    private fun setupHalfSection() {
        // Each setup step returns the view it received unchanged, so the same content root is
        // passed along the chain.
        binding?.content?.root?.let { rootView ->
            val header = setupHalfHeader(rootView)
            val sizes = setupSizeRecycler(header)
            setupPanRecycler(sizes)
        }
        // Calling without a product clears both halves and draws each slot in its empty "select
        // half" state.
        updateHalfView(true)
        updateHalfView(false)
    }

    private fun setupHalfHeader(rootView: View): View {
        // When the menu's half entry is null or hasInfo isn't true, the whole content root is
        // hidden, halves included, and not just the title and description.
        rootView.visibility =
            if (menuController.menu.half?.hasInfo == true) View.VISIBLE else View.GONE
        binding?.content?.title?.text = menuController.menu.half?.title.orEmpty()
        binding?.content?.description?.text = menuController.menu.half?.description.orEmpty()
        return rootView
    }

    // ──────────────────────────────── Pan Recycler ─────────────────────────

    private fun setupPanRecycler(view: View): View {
        binding?.content?.dough?.apply {
            continueButton.onClick { setDoughVisibility() }
            continueButton.onClick { setDoughVisibility() }
            val adapter = panAdapter
            // Pans load only when the size index holds a value; setupSizeRecycler has already set
            // it to 0.
            sizeAdapter.sizeIndex.get()?.let { sizePos ->
                if (isHalfDeal) {
                    val pans = ArrayList<Pan?>()
                    // In Half Deal mode, the pans are the default pans of the first available
                    // product's specs, one per spec, in spec order, and nulls can be included.
                    val specs = availableProducts[0]?.specs ?: ArrayList()
                    for (i in 0 until specs.size) {
                        pans.add(specs[i]?.findDefaultPan(adapter.menuController.menu))
                    }
                    selectPanList(pans)
                } else {
                    // For a regular Half & Half, the pans are those available for the size at the
                    // current index.
                    sizeAdapter.getItem(sizePos)?.findAvailablePans(adapter.menuController.menu)
                        ?.let(::selectPanList)
                }
            }
            // Every pan the adapter emits goes through validation in onPanSelected.
            adapter.panSelections
                .doOnNext { pan -> onPanSelected(pan, adapter) }
                .subscribe()
            doughRecycler.adapter = adapter
        }
        return view
    }

    private fun onPanSelected(pan: Pan, adapter: PanAdapter) {
        // If the pan fits both halves it is applied at once; otherwise it is applied only when the
        // replace dialog is confirmed. addToBasket runs right away in both cases, with the state
        // as it is at that moment.
        if (validateSelection(pan, null) { selectPan(pan, adapter) }) selectPan(pan, adapter)
        panAdapter.notifyDataSetChanged()
        addToBasket()
    }

    private fun selectPan(pan: Pan, adapter: PanAdapter) {
        panAdapter.selectPan(pan)
        // The adapter's current spec is copied onto its product; if the product is null, nothing
        // is copied.
        adapter.product?.selectedSpec = panAdapter.selectedSpec
        panAdapter.notifyDataSetChanged()
    }

    private fun selectPanList(pans: List<Pan?>) {
        val adapter = panAdapter
        // An empty list leaves the adapter's pans and selection unchanged, but the visibility
        // below is still updated.
        if (pans.isNotEmpty()) {
            // Keeps the current choice across lists: when the old selected pan's combined
            // identifier is X and the new list is [A, X'] with X' also combining to X, then X' is
            // selected; with [A, B], A is selected.
            panAdapter.selectPan(pans.firstOrNull { pan ->
                pan?.findSelectedCombined(adapter.menuController.menu)?.findPanIdentifier() ==
                        panAdapter.selectedPan?.findSelectedCombined(adapter.menuController.menu)
                            ?.findPanIdentifier()
            } ?: pans[0])
            adapter.setPans(pans)
        }
        if (isHalfDeal) {
            binding?.content?.dough?.apply {
                doughRecycler.visibility = View.GONE
                selections.visibility = View.GONE
                // The rotation is relative, so every Half Deal reload turns the arrow another 180
                // degrees.
                arrow.rotation += 180f
                updateSelectedPanName()
            }
        } else {
            setDoughVisibility(true)
        }
    }

    // ──────────────────────────────── Size Recycler ────────────────────────

    private fun setupSizeRecycler(view: View): View {
        binding?.content?.pansizesRecycler?.let { recycler ->
            sizeAdapter.apply {
                // In Half Deal mode the sizes come from the first product; otherwise they come
                // from the menu's pansize list. A null result becomes an empty list.
                val sizes = if (isHalfDeal) {
                    availableProducts[0]?.findSizes(menuController.menu)
                } else {
                    menuController.menu.pansizes?.sizes
                }
                setSizes(sizes ?: ArrayList())
                sizeIndex.set(0)
                // Every emitted index goes through onSizeSelected, with this adapter and the same
                // sizes list that was passed to setSizes.
                sizeSelections
                    .doOnNext { index -> this@HalfAndHalfFragment.onSizeSelected(this, sizes, index) }
                    .subscribe()

                if (OrderType.isDelivery() || OrderType.isCollection() || OrderType.isService()) {
                    // The default pan is the first product's default spec's default pan, or else
                    // the pan of the menu's first combined entry when that list isn't empty.
                    val pan = availableProducts[0]?.findDefaultSpec()?.findDefaultPan(menuController.menu)
                        ?: menuController.menu.pansizes?.combined?.takeIf { it.isNotEmpty() }?.get(0)
                            ?.findPan(menuController.menu)
                    val combined = pan?.findSelectedCombined(menuController.menu)
                    // Emits every index whose size equals the default pan's combined size, so each
                    // match passes through validation and pricing just as a tap would.
                    sizes?.forEachIndexed { index, size ->
                        if (size?.size == combined?.size) sizeSelections.onNext(index)
                    }
                }
            }
            recycler.adapter = sizeAdapter
        }
        return view
    }

    private fun onSizeSelected(adapter: SizeAdapter, sizes: List<Size?>?, index: Int) {
        // Same pattern as pans: a size that fits is applied at once; otherwise it waits for the
        // dialog, while addToBasket runs right away.
        if (validateSelection(null, adapter.getItem(index)) { selectSize(adapter, index, sizes) }) {
            selectSize(adapter, index, sizes)
        }
        addToBasket()
    }

    private fun selectSize(adapter: SizeAdapter, index: Int, sizes: List<Size?>?) {
        adapter.sizeIndex.set(index)
        // selectedSize becomes null when the sizes list is null.
        selectedSize = sizes?.get(index)
        adapter.notifyDataSetChanged()
        // A new size reloads its pans, and selectPanList keeps a pan with the same identifier when
        // one exists.
        adapter.getItem(index)?.findAvailablePans(menuController.menu)?.let(::selectPanList)
    }

    // ──────────────────────────────── Dough UI ─────────────────────────────

    private fun setDoughVisibility(visible: Boolean = false) {
        // Worked cases: visible=true shows the list, hides the summary and sets the arrow to 270.
        // visible=false with the list shown hides the list, shows the summary and adds 180.
        // visible=false with the list hidden shows the list, hides the summary and adds 180.
        val dough = binding?.content?.dough ?: return
        val shouldShow = visible || dough.doughRecycler.visibility != View.VISIBLE
        dough.doughRecycler.visibility = if (shouldShow) View.VISIBLE else View.GONE
        dough.selections.visibility =
            if (!visible && dough.doughRecycler.visibility != View.VISIBLE) View.VISIBLE else View.GONE
        dough.arrow.rotation = if (visible) 270f else dough.arrow.rotation + 180f
        updateSelectedPanName()
    }

    private fun updateSelectedPanName() {
        // The summary shows the selected pan's name, or an empty text when no pan or name is set.
        binding?.content?.dough?.selections?.text =
            if (panAdapter.selectedPan != null) panAdapter.selectedPan?.panName.orEmpty() else ""
    }

    // ──────────────────────────────── Half view updates ────────────────────

    private fun updateHalfView(left: Boolean, product: Product? = null) {
        // Storing here is the only way the halves are assigned, so passing null clears the slot.
        if (left) leftProduct = product else rightProduct = product
        val halfSlot = if (left) binding?.content?.leftHalf else binding?.content?.rightHalf
        halfSlot?.titleText?.text = getString(if (left) R.string.left_half else R.string.right_half)
        halfSlot?.actionText?.apply {
            text = getString(if (product != null) R.string.a_change else R.string.select_half)
            // The click handler is bound again on every redraw and opens the product list for this
            // slot.
            clicks { selectHalfNavigation(left) }
        }
        halfSlot?.productCard?.apply {
            if (product != null) {
                root.visibility = View.VISIBLE
                this@HalfAndHalfFragment.context?.let { ctx ->
                    Glide.with(ctx).load(product.imageUrl)
                        .placeholder(R.drawable.img_pizza_placeholder).dontAnimate().dontTransform().diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(productImage)
                }
                productName.text = product.name
                // The card text is the single product's topping summary, and it falls back to the
                // product description when the summary is empty.
                productDescription.text = BasketProduct(product, product.productToppings)
                    .extraInformation(productDescription.context, menuController.menu).ifEmpty {
                        product.description
                    }
                changeButton.apply {
                    text = getString(R.string.change)
                    clicks { navigateToPanProduct(left) }
                }
            } else {
                root.visibility = View.GONE
            }
        }
    }

    private fun selectHalfNavigation(left: Boolean) {
        // Passes the filtered products, the slot index (0 for left, 1 for right) and the selected
        // pan; the choice comes back in onActivityResult.
        navigator()?.showProductsList(
            this, filterAvailableProducts(), if (left) 0 else 1, panAdapter.selectedPan
        )
    }

    private fun navigateToPanProduct(left: Boolean) {
        val product = if (left) leftProduct else rightProduct
        // The change button works only for a slot that already holds a product.
        if (product != null) navigator()?.showProductDetail(this, product, panAdapter.selectedPan, if (left) 0 else 1)
    }

    /**
     * For Half Deals drops the unavailable half products, then keeps the products
     * that offer the pan size of the selected pan.
     */
    private fun filterAvailableProducts(): MutableList<Product?> {
        if (isHalfDeal) {
            // Walks backwards so removeAt doesn't shift indices still to be visited. The
            // constructor's list is changed in place, so removed products stay removed for the
            // caller that holds the list.
            for (i in availableProducts.indices.reversed()) {
                val product = availableProducts[i]
                if (product != null && product.isHalf == true && !product.isAvailable()) {
                    availableProducts.removeAt(i)
                }
            }
        }
        // Keeps a product only if one of its specs has the selected pan's combined pansizeId.
        // Example: selected pansizeId 7, specs [5, 7] kept, [5, 9] dropped. With no pan selected
        // it compares against null.
        return availableProducts.filter { product ->
            product?.specs?.any { spec ->
                spec?.pansizeId ==
                        panAdapter.selectedPan?.findSelectedCombined(menuController.menu)?.pansizeId
            } == true
        }.toMutableList()
    }

    // ──────────────────────────────── Basket ───────────────────────────────

    private fun addToBasket() {
        if (leftProduct != null && rightProduct != null) {
            // Works on the result of copyBasket(), whose product list is cleared so that the
            // presenter receives only this combination.
            val copyBasket = basketController.basket.copyBasket()
            copyBasket.basketProducts?.clear()
            // Put the specs matching the selected pan first
            leftProduct?.specs?.sortByDescending { spec ->
                spec?.findDefaultPan(menuController.menu)?.findSelectedCombined(menuController.menu) ==
                        panAdapter.selectedPan?.findSelectedCombined(menuController.menu)
            }
            rightProduct?.specs?.sortByDescending { spec ->
                spec?.findDefaultPan(menuController.menu)?.findSelectedCombined(menuController.menu) ==
                        panAdapter.selectedPan?.findSelectedCombined(menuController.menu)
            }
            val finalProduct = BasketProduct(
                leftProduct, rightProduct, panAdapter.selectedSpec, menuController.menu
            )
            // The specs were re-sorted just above, so specs[0] of each half is the spec the price
            // lookup will use.
            copyBasket.addProduct(requireContext(), finalProduct)
            presenter.saveBasket(copyBasket)
        } else {
            // With a half missing, the disabled footer button takes the place of the price bar.
            binding?.footer?.footerButton?.isEnabled = false
            binding?.footer?.footerButton?.visibility = View.VISIBLE
            binding?.basketBar?.basketPriceContainer?.visibility = View.GONE
        }
    }

    override fun onCalculatedResponse(response: CalculatedResponse) {
        // Picks the first calculated product whose ids contain both halves' first spec ids; when
        // none matches, the price is null and the footer state is shown.
        val calculatedBasketProduct = response.calculatedBasketProducts?.firstOrNull {
            it?.ids?.contains(leftProduct?.specs?.get(0)?.id) == true &&
                    it.ids?.contains(rightProduct?.specs?.get(0)?.id) == true
        }
        updateBasketPrice(calculatedBasketProduct?.currentPrice)
    }

    private fun updateBasketPrice(currentPrice: String?) {
        if (leftProduct != null && rightProduct != null && currentPrice != null) {
            // The price string is parsed to a float, formatted with price_with_out_sign, and then
            // wrapped in the eur_x string.
            setBasketPrice(getString(R.string.price_with_out_sign, currentPrice.toFloat()))
            binding?.basketBar?.basketPriceContainer?.visibility = View.VISIBLE
            binding?.footer?.footerButton?.visibility = View.GONE
        } else {
            binding?.footer?.footerButton?.isEnabled = false
            binding?.footer?.footerButton?.visibility = View.VISIBLE
            binding?.basketBar?.basketPriceContainer?.visibility = View.GONE
        }
    }

    private fun setBasketPrice(price: String) {
        binding?.basketBar?.basketPrice?.text = getString(R.string.eur_x, price)
    }

    // ──────────────────────────────── Validation ───────────────────────────

    /**
     * Returns true when the pan or size fits both chosen halves. Otherwise asks to
     * replace the halves that don't fit, runs [onConfirm] on confirmation and returns false.
     */
    private fun validateSelection(pan: Pan?, size: Size?, onConfirm: () -> Unit): Boolean {
        // With no half chosen, or with neither a pan nor a size passed, the choice is always
        // accepted.
        if (leftProduct != null || rightProduct != null) {
            if (pan != null) {
                // Decides which halves are replaced: if only the right half misfits, only the
                // right half is cleared; if both misfit, both are cleared.
                val left = pansMatchLeft(pan)
                val right = pansMatchRight(pan)
                when {
                    !left && !right -> showConfirmDialog(onConfirm = onConfirm)
                    !left -> showConfirmDialog(true, onConfirm)
                    !right -> showConfirmDialog(false, onConfirm)
                    else -> return true
                }
            } else if (size != null) {
                val left = sizeMatchesLeft(size)
                val right = sizeMatchesRight(size)
                when {
                    !left && !right -> showConfirmDialog(onConfirm = onConfirm)
                    !left -> showConfirmDialog(true, onConfirm)
                    !right -> showConfirmDialog(false, onConfirm)
                    else -> return true
                }
            } else {
                return true
            }
            // Reached only after a dialog was shown, so the caller doesn't apply the choice now;
            // onConfirm applies it later.
            return false
        }
        return true
    }

    private fun showConfirmDialog(isLeft: Boolean? = null, onConfirm: () -> Unit) {
        val dialog = GenericBottomSheetDialog
            .newInstance(
                getString(R.string.replace),
                getString(R.string.replace_both_halves),
                resources.getString(R.string.yes),
                resources.getString(R.string.no)
            )
        // On the left button, the mismatched halves are cleared first, then onConfirm applies the
        // pan or size, and then both slots are redrawn. The other button leaves everything
        // unchanged.
        dialog.leftButtonClicks()
            .doOnNext {
                when (isLeft) {
                    true -> leftProduct = null
                    false -> rightProduct = null
                    else -> { leftProduct = null; rightProduct = null }
                }
                onConfirm()
                updateHalfView(true, leftProduct)
                updateHalfView(false, rightProduct)
            }.subscribe()
        dialog.show(childFragmentManager, GenericBottomSheetDialog.TAG)
    }

    private fun pansMatchLeft(pan: Pan): Boolean {
        // An empty slot accepts any pan. A product whose specs are null or empty matches none;
        // otherwise it matches when any spec's pansizeId equals the pan's combined pansizeId.
        val product = leftProduct ?: return true
        product.specs?.let { list ->
            if (list.isNotEmpty()) {
                list.forEach {
                    if (pan.findSelectedCombined(menuController.menu)?.pansizeId == it?.pansizeId)
                        return true
                }
                return false
            }
        }
        return false
    }

    private fun pansMatchRight(pan: Pan): Boolean {
        // Mirror of pansMatchLeft for the right half.
        val product = rightProduct ?: return true
        product.specs?.let { list ->
            if (list.isNotEmpty()) {
                list.forEach {
                    if (pan.findSelectedCombined(menuController.menu)?.pansizeId == it?.pansizeId)
                        return true
                }
                return false
            }
        }
        return false
    }

    private fun sizeMatchesLeft(size: Size): Boolean {
        // Collects the non-null pansizeIds offered for this size; when that lookup is null, a
        // product with specs never matches.
        val availablePanSizes = size.findAvailablePanSizes(menuController.menu)?.mapNotNull { it?.pansizeId }
        // An empty slot accepts any size, and null or empty specs match none.
        val product = leftProduct ?: return true
        product.specs?.let { list ->
            if (list.isNotEmpty()) {
                list.forEach {
                    if (availablePanSizes?.contains(it?.pansizeId) == true) return true
                }
                return false
            }
        }
        return false
    }

    private fun sizeMatchesRight(size: Size): Boolean {
        // Mirror of sizeMatchesLeft for the right half.
        val availablePanSizes = size.findAvailablePanSizes(menuController.menu)?.mapNotNull { it?.pansizeId }
        val product = rightProduct ?: return true
        product.specs?.let { list ->
            if (list.isNotEmpty()) {
                list.forEach {
                    if (availablePanSizes?.contains(it?.pansizeId) == true) return true
                }
                return false
            }
        }
        return false
    }

    // ──────────────────────────────── Observe ViewModel ────────────────────

    private fun observeViewModel() {
        presenter.apply {
            // The presenter's first stream is bound to the basket observer and the second to the
            // error observer, all tied to this fragment's lifecycle.
            pairs().run {
                first.observe(this@HalfAndHalfFragment, basketObserver())
                second.observe(this@HalfAndHalfFragment, errorObserver())
            }
            status().data.observe(this@HalfAndHalfFragment, statusObserver())
        }
    }

    // ──────────────────────────────── Activity Result ──────────────────────

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Accepts request 16 only with RESULT_OK, but accepts request 17 with any result code, as
        // long as data is present.
        if (((resultCode == Activity.RESULT_OK && requestCode == 16) || requestCode == 17) && data != null) {
            data.extras?.apply {
                // A missing selected_pos reads as 0, which targets the left slot.
                val left = getInt("selected_pos") == 0
                // A missing product parcel clears that slot.
                updateHalfView(left, data.extras?.getParcelable("selected_product"))
                if (isHalfDeal) {
                    // In Half Deal mode the pan list is rebuilt for the chosen size, but only when
                    // a size was selected.
                    selectedSize?.findAvailablePans(menuController.menu)?.let { selectPanList(it) }
                }
                // The new pair is priced again, or the footer state is shown if a half is still
                // missing.
                addToBasket()
            }
        }
    }

    override fun shouldExpandOnDrag(): Boolean = true
}
