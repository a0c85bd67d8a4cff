/*
 * Shows one menu product in a bottom sheet and lets the user choose a size, a pan and toppings.
 * The result is either added to the basket as a new line or handed back to the target fragment as
 * an edit of an existing line. onViewReady binds the action bars, loads saved toppings, then binds
 * the info, size, pan and topping sections in that order. Clicks on sizes, pans and toppings
 * arrive through the adapters' Rx streams. Pan clicks update panAdapter's selected pan and spec,
 * and topping clicks update selectedToppings and removedToppings. The price text, the
 * add-to-basket call and the edit result all read that state.
 */
package com.quavebex.dominos.ui.main.product

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import bindings.ProductBinding
import com.bumptech.glide.Glide
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.basket.addProduct
import com.quavebex.dominos.io.models.menu.BasketProduct
import com.quavebex.dominos.io.models.menu.InlineAddProduct
import com.quavebex.dominos.io.models.menu.Pan
import com.quavebex.dominos.io.models.menu.Product
import com.quavebex.dominos.io.models.menu.ProductTopping
import com.quavebex.dominos.io.models.menu.Size
import com.quavebex.dominos.io.models.menu.Spec
import com.quavebex.dominos.io.models.menu.SwapProduct
import com.quavebex.dominos.io.models.menu.Topping
import com.quavebex.dominos.io.models.menu.calculateSelectedPrice
import com.quavebex.dominos.io.models.menu.convertToToppings
import com.quavebex.dominos.io.models.menu.findAvailablePanSizes
import com.quavebex.dominos.io.models.menu.findAvailablePans
import com.quavebex.dominos.io.models.menu.findCategory
import com.quavebex.dominos.io.models.menu.findDefaultPan
import com.quavebex.dominos.io.models.menu.findDefaultPrice
import com.quavebex.dominos.io.models.menu.findDefaultSpec
import com.quavebex.dominos.io.models.menu.findPan
import com.quavebex.dominos.io.models.menu.findPanIdentifier
import com.quavebex.dominos.io.models.menu.findProductCategory
import com.quavebex.dominos.io.models.menu.findSelectedCombined
import com.quavebex.dominos.io.models.menu.findSize
import com.quavebex.dominos.io.models.menu.findSizes
import com.quavebex.dominos.io.models.menu.findTopDetails
import com.quavebex.dominos.io.models.menu.getCategoryByProductId
import com.quavebex.dominos.io.models.menu.hasPanSizes
import com.quavebex.dominos.io.models.menu.showSizes
import com.quavebex.dominos.ui.base.MvpView
import com.quavebex.dominos.ui.main.dialog.GenericBottomSheetDialog
import com.quavebex.dominos.ui.main.dialog.UpSellDialog
import app.ui.dialog.BaseBottomSheetDialogFragment
import formatting.formatAmount
import helpers.BasketHelper
import com.bumptech.glide.load.engine.DiskCacheStrategy
import kotlin.math.roundToInt
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import controllers.BasketController
import controllers.MenuController
import utils.FeatureFlags
import utils.onClick
import utils.onClick as setClickAction

/**
 * Bottom sheet for viewing or editing a [Product].
 *
 * Handles the full product lifecycle: displaying product info, available sizes,
 * pan/dough options, toppings grouped by type, price calculation, swap detection,
 * and upsell flows. When [position] is non-null, the fragment operates in "edit"
 * mode where a basket bar confirms modifications; otherwise it shows the
 * add-to-basket bar.
 *
 * @param product the product whose detail should be displayed.
 * @param pan optional pan when the product is already resolved to a specific pan.
 * @param position basket list index when editing an existing basket product.
 */
class ProductDetailFragment(
    private val product: Product,
    private val pan: Pan?,
    private val position: Int?
) : BaseBottomSheetDialogFragment<ProductBinding, MvpView, ProductViewModel>(), MvpView {

    /**
     * Resolved lazily through Koin and handed to the base class by createPresenter.
     */
    private val viewModel: ProductViewModel by viewModel()

    /**
     * Supplies the menu that every size, pan, topping and price lookup in this sheet reads.
     */
    private val menuStore: MenuController by inject()

    private val basketStore: BasketController by inject()

    /**
     * Finds and builds swap products and inline-add offers, and merges toppings.
     */
    private val basketHelper: BasketHelper by inject()

    /**
     * Created on first use in setupSizeList; its sizeIndex is the current size selection read by
     * selectPanForSize and the pan section.
     */
    private val sizeAdapter by lazy { SizeAdapter() }

    /**
     * Holds selectedPan and selectedSpec, which the price text, the basket add and the swap spec
     * all read.
     */
    private val panAdapter by lazy { PanAdapter(product, menuStore) }

    /**
     * Stays null when the product hides its toppings list, so every call through it with ?. does
     * nothing in that case.
     */
    private var toppingsAdapter: ToppingsAdapter? = null

    /** Currently selected toppings for this product (bound to the detail view). */
    private var selectedToppings: MutableList<Topping?> = mutableListOf()

    /** Toppings explicitly deselected by the user (used to compute product mutations). */
    private var removedToppings: MutableList<Topping?> = mutableListOf()

    /**
     * Resolves the presenter so the view model is created.
     */
    private fun initViewModel() {
        // createPresenter returns the delegated viewModel, so calling it makes Koin create the
        // view model.
        createPresenter()
    }

    /**
     * Populates [selectedToppings] from the product's persisted topping quantities,
     * resolving each to the canonical [Topping] definition.
     */
    private fun loadSelectedToppings() {
        // Without a category nothing is converted and selectedToppings stays empty.
        val category = product.findCategory(menuStore.menu) ?: return
        // When the product has no saved toppings, or the conversion yields null, the existing list
        // is kept.
        product.productToppings?.let { productToppings ->
            productToppings.convertToToppings(category, menuStore.menu.toppingGroups)?.let {
                selectedToppings = it
            }
        }
    }

    /**
     * Wires the sizes RecyclerView with its default selection.
     */
    private fun setupSizeList() {
        // The size list is shown only when the product shows sizes and no pan was passed in.
        binding?.contentBinding?.sizesRecycler?.let { sizesView ->
            sizesView.visibility = when (product.showSizes(menuStore.menu) && pan == null) {
                true -> View.VISIBLE
                false -> View.GONE
            }

            // A hidden list gets no adapter and no size-click subscription, so sizeAdapter stays
            // unused for this sheet.
            if (sizesView.visibility != View.VISIBLE) {
                return
            }

            // Null sizes become an empty list, so both loops below match nothing and the selection
            // stays at index 0.
            val sizes = product.findSizes(menuStore.menu) ?: mutableListOf()

            sizeAdapter.setSizes(sizes)

            // Walks spec, default pan, combined pan-size entry and size; a null at any step leaves
            // defaultProductSize null, and then the later loop can match only a null entry in
            // sizes.
            val productPan = product.selectedSpec?.findDefaultPan(menuStore.menu)
            val productCombined = productPan?.findSelectedCombined(menuStore.menu)
            val defaultProductSize = productCombined?.findSize(menuStore.menu)
            // Index 0 is the fallback when neither loop below finds a match.
            var selectedPosition = 0

            // When any of these flags is on, the size of the default pan is preselected, and its
            // pans and price are applied right away.
            if (FeatureFlags.isImageVariantEnabled()
                || FeatureFlags.isSizesEnabled()
                || FeatureFlags.isDoughEnabled()
                || FeatureFlags.isToppingsEnabled()
                || FeatureFlags.isPanEnabled()
            ) {
                val specDefaultPan = product.findDefaultSpec()?.findDefaultPan(menuStore.menu)
                // Falls back to the pan of the menu's first combined pan-size entry; takeIf stops
                // get(0) from running on an empty list.
                val defaultPan = specDefaultPan ?: menuStore
                    .menu.pansizes?.combined
                    ?.takeIf { it.isNotEmpty() }?.get(0)
                    ?.findPan(menuStore.menu)
                val combinedPan = defaultPan?.findSelectedCombined(menuStore.menu)

                // Each matching index overwrites selectedPosition, so the last match wins.
                sizes.forEachIndexed { index: Int, size: Size? ->
                    if (size?.size == combinedPan?.size) {
                        sizeAdapter.getItem(index)?.apply {
                            this.findAvailablePans(menuStore.menu, this@ProductDetailFragment.product)
                                ?.apply {
                                    selectPanForSize(this)
                                }
                        }
                        setPriceText(calculatePriceText())
                        selectedPosition = index
                    }
                }
            }

            // Runs after the flag branch, so the size saved on the product's selected spec
            // overrides the flag-based choice.
            sizes.forEachIndexed { index, size ->
                if (size == defaultProductSize) {
                    selectedPosition = index
                }
            }



            // Stored before the click subscription, so selectPanForSize and later clicks read the
            // chosen index.
            sizeAdapter.sizeIndex.set(selectedPosition)

            // Each size click stores the index, redraws the list, and re-picks a pan valid for
            // that size. It then redraws the toppings and refreshes the price and the inline-add
            // offer. The subscription is not kept.
            sizeAdapter.sizeSelections
                .doOnNext {
                    sizeAdapter.sizeIndex.set(it)
                    sizeAdapter.notifyDataSetChanged()

                    sizeAdapter.getItem(it)
                        ?.findAvailablePans(menuStore.menu, product)
                        ?.let(::selectPanForSize)

                    toppingsAdapter?.notifyDataSetChanged()
                    setPriceText(calculatePriceText())
                    updateInlineAddButton()
                }
                .subscribe()

            // The adapter is attached only after the sizes and the initial index are in place.
            sizesView.adapter = sizeAdapter
        }
    }

    /**
     * Configures the add-to-basket or edit-basket bar, product-level CTAs, and image bindings.
     *
     * Also updates basket bar visibility based on whether the fragment is editing an existing
     * basket product or adding a new one.
     */
    private fun bindActionViews() {
        // The flag chooses which of the two image views is shown and receives the product image;
        // the other is hidden.
        val useImageVariant = FeatureFlags.isImageVariantEnabled()

        binding?.apply {
            this.primaryImage.visibility = when (useImageVariant) {
                true -> View.VISIBLE
                false -> View.GONE
            }

            this.secondaryImage.visibility = when (useImageVariant) {
                true -> View.GONE
                false -> View.VISIBLE
            }
        }

        (if (useImageVariant) binding?.primaryImage else binding?.secondaryImage)
            ?.apply {
                // Glide shows the generic product drawable while loading and caches the final
                // resource on disk. dontAnimate and dontTransform skip the crossfade and the
                // default transformation.
                Glide.with(requireContext())
                    .load(product.imageUrl)
                    .placeholder(R.drawable.ic_product_generic)
                    .dontAnimate()
                    .fitCenter()
                    .dontTransform()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(this)
            }

        // The edit bar appears only for an existing basket line. Its price is hidden, and its
        // button returns the edited product instead of adding a new one.
        binding?.editBasketBar?.apply {
            this.root.visibility = if (isEditingExisting()) View.VISIBLE else View.GONE

            if (this.root.visibility == View.VISIBLE) {
                this.basketTitle.text = getString(R.string.basket_save)
                this.basketPrice.visibility = View.INVISIBLE
                this.basketButton.onClick {
                    onBasketConfirmed()
                }
            }
        }

        // Closing only dismisses, so no result reaches the target fragment.
        binding?.closeButton?.onClick {
            onCancelClicked()
        }

        // The add bar is the complement of the edit bar and is shown only for a product not yet in
        // the basket.
        binding?.addBasketBar?.apply {
            val menu = menuStore.menu
            this.root.visibility = if (isEditingExisting()) View.GONE else View.VISIBLE

            if (this.root.visibility == View.VISIBLE) {
                this.basketPrice.visibility = if (!menu.showProductPrices && pan != null)
                    View.INVISIBLE
                else View.VISIBLE

                // The price label ends up hidden whenever the menu does not show product prices.
                this.basketPrice.visibility = if (!menu.showProductPrices)
                    View.INVISIBLE
                else View.VISIBLE

                // The default price is shown first. setupSizeList runs later and can replace it
                // with a calculated price.
                val defaultPrice = product.findDefaultPrice()
                setPriceText(getString(R.string.eur_x, defaultPrice))

                this.basketButton.onClick {
                    onInlineAddDone()
                }
            }
        }
    }

    /**
     * Sends request code 17 to the target fragment with a copy of the product built from the
     * selected and removed toppings. It also sends the basket index when there is one, then
     * dismisses.
     */
    private fun onBasketConfirmed() {
        targetFragment?.onActivityResult(17, Activity.RESULT_OK, Intent().apply {
            putExtra("selected_product", product.copy(selectedToppings, removedToppings))
            position?.let {
                putExtra("selected_pos", it)
            }
        })

        dismiss()
    }

    private fun onCancelClicked() {
        dismiss()
    }

    /**
     * Returns `true` when the fragment was created as an edit of an existing basket line.
     */
    private fun isEditingExisting(): Boolean {
        return position != null
    }

    /**
     * Scrolls the detail sheet by the header height plus [offset], unless that sum is zero.
     *
     * @param offset additional vertical offset added to the header height.
     */
    private fun scrollContentBy(offset: Int) {
        // A zero sum means there is nothing to scroll, for example when no section has been
        // measured and offset is 0.
        val finalOffset = getHeaderHeight() + offset
        if (finalOffset == 0) {
            return
        }

        // Posting queues the scroll on the view's message queue, so it runs after the work already
        // pending there, such as layout.
        binding?.scrollView?.post {
            performScroll(finalOffset)
        }
    }

    /**
     * Applies the scroll for [offset] on the sheet's scroll view.
     *
     * @param offset vertical delta in pixels.
     */
    private fun performScroll(offset: Int) {
        // smoothScrollTo takes an absolute y position, so the sheet moves to offset pixels from
        // its top.
        binding?.scrollView?.fling(1000)
        binding?.scrollView?.smoothScrollTo(0, offset)
    }

    /**
     * Shows or hides the inline-add CTA container at the bottom of the sheet.
     *
     * @param visible whether the container is shown.
     */
    private fun setAddButtonVisible(visible: Boolean) {
        binding?.contentBinding?.inlineAddContainer?.visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    /**
     * The dialog goes on childFragmentManager, so it belongs to this sheet; its two buttons use
     * the close and order strings.
     */
    private fun showLimitDialog() {
        val title = getString(R.string.maximum_ingredients_title)
        val content = getString(R.string.maximum_ingredients_content)
        val rightTitle = resources.getString(R.string.button_close)
        val leftTitle = resources.getString(R.string.button_order)
        GenericBottomSheetDialog.newInstance(title, content, rightTitle, leftTitle, false)
            .apply {
                show(this@ProductDetailFragment.childFragmentManager, GenericBottomSheetDialog.tag)
            }
    }

    /**
     * The returned subscriptions are not kept, hence the CheckResult suppression. Both outcomes
     * end in a basket add: confirming adds the swap spec, and dismissing adds the current spec.
     */
    @SuppressLint("CheckResult")
    private fun showSwapDialog(swapProduct: SwapProduct?) {
        UpSellDialog.newInstance(swapProduct).apply {
            confirmSubject.doOnNext {
                onSwapConfirmed(swapProduct, it)
            }.subscribe()
            dismissSubject.doOnNext {
                onSwapCancelled(it)
            }.subscribe()
            show(this@ProductDetailFragment.childFragmentManager, UpSellDialog.dialogTag)
        }
    }

    /**
     * Completes an upsell swap after the user confirms in [UpSellDialog].
     *
     * @param swapProduct the product offered by the dialog.
     * @param slug value emitted by the dialog; not used.
     */
    private fun onSwapConfirmed(swapProduct: SwapProduct?, slug: String) {
        // Builds a spec for the offered product's id from this product and the currently selected
        // spec, then adds that spec to the basket.
        basketHelper.buildSwapSpec(
            menuStore.menu,
            swapProduct?.id,
            product,
            panAdapter.selectedSpec,
            Spec()
        ).apply {
            addProductToBasket(this)
        }
    }

    /**
     * Adds the current product unchanged after the user declines the upsell swap.
     *
     * @param dismissed value emitted by the dialog; not used.
     */
    private fun onSwapCancelled(dismissed: Boolean) {
        addProductToBasket(panAdapter.selectedSpec)
    }

    /**
     * Builds one list per topping type in the category's sorting order. Each topping is copied
     * with the product's saved quantity, or "0.0" when none is saved. Example: Cheese (sorting 1,
     * type A), Ham (2, B) and Olive (3, A), with Ham saved at "2.0", give [[Cheese 0.0, Olive
     * 0.0], [Ham 2.0]]. groupBy keeps keys in first-seen order.
     */
    private fun buildGroupedToppings(): List<List<Topping?>> {
        val mutableList: MutableList<List<Topping?>> = mutableListOf()
        // Without a category the adapter gets no groups.
        val category = product.findProductCategory(menuStore.menu) ?: return mutableList
        category.toppings?.let { list ->
            list.sortedBy { it?.sorting }
                .map { topping ->
                    product.productToppings?.firstOrNull { it?.id == topping?.id }
                        .let {
                            topping?.copy(quantity = it?.quantity ?: "0.0")
                        }
                }.groupBy { it?.type }
                .forEach {
                    mutableList.add(it.value.toMutableList())
                }
        }
        return mutableList
    }


    /**
     * With hide true the recycler is shown, the label hidden and the arrow set to 270. With hide
     * false the recycler toggles and the label takes the opposite state. For example, a visible
     * recycler becomes GONE and the pan-name label VISIBLE, and the arrow turns a further 180
     * degrees.
     */
    private fun setDoughVisibility(hide: Boolean) {
        binding?.contentBinding?.doughBinding?.let { view ->
            val showDoughRecycler = hide || view.doughRecycler.visibility != View.VISIBLE
            view.doughRecycler.visibility = if (showDoughRecycler) View.VISIBLE else View.GONE
            val showDoughLabel = hide || view.doughRecycler.visibility == View.VISIBLE
            view.selections.visibility = if (showDoughLabel) View.GONE else View.VISIBLE
            view.dropdownArrow.rotation =
                if (hide) 270f else view.dropdownArrow.rotation + 180f
            updatePanLabel()
        }
    }

    /**
     * Adds the current product with [spec] and the selected toppings to the basket,
     * then closes the sheet.
     */
    private fun addProductToBasket(spec: Spec?) {
        // Each selected topping becomes a ProductTopping of its id and quantity string; the local
        // list shadows the field of the same name.
        val basket = basketStore.basket
        val selectedToppings = mutableListOf<ProductTopping>()
        this.selectedToppings.forEach {
            selectedToppings.add(ProductTopping(it?.id, it?.quantityString))
        }

        // Products with pan sizes are stored with the selected spec and the menu; other products
        // carry only their toppings.
        basket.addProduct(
            requireContext(),
            if (product.hasPanSizes(menuStore.menu))
                BasketProduct(product, spec, selectedToppings, menuStore.menu)
            else
                BasketProduct(product, selectedToppings)
        )

        // Request code 18 tells the target fragment the basket changed, with manual_update set to
        // false; it is sent before the sheet dismisses.
        targetFragment?.onActivityResult(18, Activity.RESULT_OK, Intent().apply {
            putExtra("manual_update", false)
        })

        dismiss()

        // Unlike the view tracked in onResume, this call passes true after the product is added.
        tracker?.trackProductView(product, menuStore.menu, true)
    }

    /**
     * Replaces the topping's entry in the selection with a copy of [topping].
     * When the product's maximum would be exceeded, shows the limit dialog and
     * reverts the topping's quantity instead.
     */
    private fun updateToppingQuantity(topping: Topping, button: CompoundButton?) {

        // Projected topping count if this change is accepted: the sum of every selected quantity
        // rounded to an integer, with this topping's new quantity replacing its old one. Example:
        // A "1.0" and B "2.0" selected, B changed to "1.0" gives 1 + 1 = 2. A new topping C at
        // "1.0" adds its quantity: 1 + 2 + 1 = 4.
        val add = selectedToppings.firstOrNull { topping.id == it?.id }.let {
            if (it != null) {
                selectedToppings.sumOf {
                    if (it?.id == topping.id) topping.quantityString.toDouble()
                        .roundToInt() else it?.quantityString?.toDouble()?.roundToInt() ?: 0
                }
            } else {
                selectedToppings.sumOf { it?.quantityString?.toDouble()?.roundToInt() ?: 0 } +
                    topping.quantityString.toDouble().roundToInt()
            }
        }

        // getHasReachedMax receives the projected count from above; when it reports the limit, the
        // change is refused and the topping is reverted in place.
        if (product.getHasReachedMax(add)) {
            showLimitDialog()

            // Above 1, the previously selected quantity string is restored, if there was one. At 1
            // or less, the topping goes back to "0.0" and its checkbox is unchecked, which does
            // nothing for inline adds that pass no button.
            if (topping.quantityString.toDouble() > 1) {
                selectedToppings.firstOrNull { topping.id == it?.id }?.quantityString?.let {
                    topping.quantityString = it
                }
            } else {
                topping.quantityString = "0.0"
                button?.isChecked = false
            }
            // Redraws the rows so the reverted quantity or checkbox is shown, and the selection is
            // left untouched.
            toppingsAdapter?.notifyDataSetChanged()
            return
        }

        // Removing by id before adding keeps at most one entry per topping. Adding a copy means
        // later in-place changes to topping do not reach the selection.
        selectedToppings.firstOrNull { it?.id == topping.id }?.let {
            selectedToppings.remove(it)
        }
        selectedToppings.add(topping.copy())
    }

    /**
     * Shows the selected pan's name, or empty text when no pan is selected.
     */
    private fun updatePanLabel() {
        binding?.contentBinding?.doughBinding?.selections?.let { selections ->
            selections.text = panAdapter.selectedPan?.panName ?: ""
        }
    }

    /**
     * Like the selection, removedToppings holds one entry per id, and the latest topping object
     * replaces the old one.
     */
    private fun removeDeselectedTopping(topping: Topping) {
        removedToppings.firstOrNull { it?.id == topping.id }?.let {
            removedToppings.remove(it)
        }
        removedToppings.add(topping)
    }

    /**
     * Groups toppings the same way as buildGroupedToppings, but takes quantities from the given
     * list, so the rows show the current selection instead of the saved one. Nothing happens while
     * toppingsAdapter is null.
     */
    private fun updateToppingGroups(toppings: List<ProductTopping?>) {
        toppingsAdapter?.apply {
            val newGroups: MutableList<List<Topping?>> = mutableListOf()
            val category = product.findProductCategory(menuController.menu)
            category?.toppings?.let { list ->
                list.sortedBy { topping -> topping?.sorting }
                    .map { topping ->
                        toppings.firstOrNull { it?.id == topping?.id }
                            .let {
                                topping?.copy(quantity = it?.quantity ?: "0.0")
                            }
                    }.groupBy { topping -> topping?.type }
                    .forEach {
                        newGroups.add(it.value.toMutableList())
                    }
            }

            setToppingGroups(newGroups)
        }
    }

    /**
     * Shows the inline-add section when the helper finds an inline-add product for
     * [product] and its count is positive; otherwise hides the container.
     */
    private fun updateInlineAddButton() {
        // Returns early when the content binding or its inline-add container is missing.
        val inlineBinding = binding?.contentBinding ?: return;
        if (inlineBinding.inlineAddContainer == null) {
            return
        }

        val inlineAdd = basketHelper.findInlineAdd(menuStore.menu, product)
        // The offer appears only when the helper finds an inline-add product and its count from
        // appPreferences is above 0.
        val inlineAddCount = basketHelper.countInlineAdd(appPreferences)

        if (inlineAdd != null && inlineAddCount > 0) {
            setAddButtonVisible(true)

            inlineBinding.inlineAddTitle?.text = inlineAdd.title

            // The description is made visible only under this flag; otherwise it keeps the
            // layout's visibility.
            if (FeatureFlags.isInlineAddEnabled()) {
                inlineBinding.inlineAddDescription?.visibility = View.VISIBLE
                inlineBinding.inlineAddDescription?.text = inlineAdd.description
            }

            inlineBinding.inlineAddButton?.apply {
                this.text = inlineAdd.buttonTitle
                this.onClick {
                    onInlineAddClicked(inlineAdd)
                }
            }
        } else {
            setAddButtonVisible(false)
        }
    }

    /**
     * formatAmount is applied to whatever text comes in, including the empty text
     * calculatePriceText returns when prices are hidden.
     */
    private fun setPriceText(text: String) {
        binding?.addBasketBar?.basketPrice?.text = text.formatAmount()
    }

    /**
     * Offers the inline-add topping at quantity "1.00". With a category, it is replaced by the
     * category's full topping details, or by an empty Topping when none are found. Without a
     * category, the bare topping is used.
     */
    private fun onInlineAddClicked(inlineAddProduct: InlineAddProduct) {
        // Update the current selection here
        val toppings: MutableList<ProductTopping> = mutableListOf()
        var inlineAddTopping: Topping? = Topping(id = inlineAddProduct.topping, quantity = "1.00")
        val category = menuStore.menu.getCategoryByProductId(product.id)
        if (category != null) {
            inlineAddTopping = inlineAddTopping?.findTopDetails(category) ?: Topping()
        }

        val selected =
            selectedToppings.firstOrNull { it?.id == inlineAddTopping?.id }
        // An already selected topping is merged through the helper, leaving the selection
        // unchanged until updateToppingQuantity replaces it. An unselected topping is added by
        // updateToppingQuantity too, within the product's maximum.
        selected?.let {
            inlineAddTopping = basketHelper.mergeTopping(menuStore.menu, it)
        }

        inlineAddTopping?.let {
            updateToppingQuantity(it, null)
        }
        // This snapshot is taken after updateToppingQuantity, so the groups rebuilt below show
        // the selection as accepted or refused.
        selectedToppings.forEach {
            toppings.add(ProductTopping(it?.id, it?.quantityString))
        }
        // The price is calculated with isInlineAdd set to true. The container stays hidden until a
        // later size or pan change calls updateInlineAddButton again.
        setPriceText(calculatePriceText(true))
        updateToppingGroups(toppings)
        setAddButtonVisible(false)
    }

    /**
     * Besides returning the text, this sets the price label's visibility. It builds the same kind
     * of BasketProduct that addProductToBasket would add, so the shown price follows the same spec
     * and toppings.
     */
    private fun calculatePriceText(isInlineAdd: Boolean = false): String {
        val menu = menuStore.menu

        return if (menu.showProductPrices) {
            binding?.addBasketBar?.basketPrice?.visibility = View.VISIBLE

            val toppings: MutableList<ProductTopping> = mutableListOf()
            selectedToppings.forEach {
                toppings.add(ProductTopping(it?.id, it?.quantityString))
            }

            val basketProduct = if (product.hasPanSizes(menu))
                BasketProduct(product, panAdapter.selectedSpec, toppings, menu)
            else
                BasketProduct(product, toppings)

            getString(
                R.string.sum_to,
                product.calculateSelectedPrice(
                    basketProduct,
                    toppings,
                    menu,
                    isInlineAdd
                )
            )
        } else {
            binding?.addBasketBar?.basketPrice?.visibility = View.INVISIBLE
            ""
        }
    }

    /**
     * A swap is offered only when the helper finds a swap product for the current basket and its
     * swap count is above 0; otherwise the product is added directly with the selected spec.
     */
    private fun onAddOrSwapClicked() {
        val swap = basketHelper.findSwapProduct(menuStore.menu, product, basketStore.basket.basketProducts)
        val currentSwapCount = basketHelper.getSwapCount(swap, context)

        if (swap != null && currentSwapCount > 0) {
            showSwapDialog(swap)
        } else {
            addProductToBasket(panAdapter.selectedSpec)
        }
    }

    private fun onInlineAddDone() {
        onAddOrSwapClicked()
    }

    /**
     * Picks a pan from pans for the size at sizeIndex. The first pan is used, and the dough list
     * collapsed, when the size has no combined pan sizes or lacks the current pan's identifier. On
     * a size change the pan with the same identifier is kept, else the first. With an unchanged
     * size the spec's default pan is used, else the first.
     */
    private fun selectPanForSize(pans: List<Pan?>) {
        val position = sizeAdapter.sizeIndex.get()
        // With no stored size index there is nothing to match, and the pan selection stays as it
        // is.
        if (position == null) {
            return
        }

        val menu = panAdapter.menuController.menu

        val selectedSize = sizeAdapter.getItem(position)

        selectedSize?.let { size ->
            val combined = size.findAvailablePanSizes(menuStore.menu)
            // A size without combined pan sizes offers no choice, so the first pan is applied and
            // the dough list and label are hidden.
            if (combined.isNullOrEmpty()) {
                pans.apply {
                    if (this.isNotEmpty()) {
                        panAdapter.selectPan(this[0])
                        panAdapter.product?.selectedSpec = panAdapter.selectedSpec
                        panAdapter.setPans(this)
                    }
                }
                binding?.contentBinding?.doughBinding?.let {
                    it.doughRecycler.visibility = View.GONE
                    it.selections.visibility = View.GONE

                    // The arrow is turned relative to its current angle, so each call flips its
                    // direction.
                    it.dropdownArrow.rotation = it.dropdownArrow.rotation + 180f
                    updatePanLabel()
                }
                return
            }

            val currentSelectedPan: Pan? = panAdapter.selectedPan
            val currentSelectedCombined = currentSelectedPan?.findSelectedCombined(menuStore.menu)
            val currentPanIdentifier = currentSelectedCombined?.findPanIdentifier()
            // Example: a current pan with identifier thin, and a new size whose combined entries
            // include thin, keeps going; without thin it falls to the first pan.
            val availableCombinedPan = combined.firstOrNull {
                currentPanIdentifier == it?.findPanIdentifier()
            }

            if (availableCombinedPan == null) {
                pans.apply {
                    if (this.isNotEmpty()) {
                        panAdapter.selectPan(this[0])
                        panAdapter.product?.selectedSpec = panAdapter.selectedSpec
                        panAdapter.setPans(this)
                    }
                }
                binding?.contentBinding?.doughBinding?.let {
                    it.doughRecycler.visibility = View.GONE
                    it.selections.visibility = View.GONE

                    it.dropdownArrow.rotation = it.dropdownArrow.rotation + 180f
                    updatePanLabel()
                }
                return
            }

            val currentSize = currentSelectedCombined?.findSize(menuStore.menu)
            val clickedSize = sizeAdapter.getItem(position)

            // Sizes are compared by their size field, not by object identity.
            if (currentSize?.size != clickedSize?.size) {
                val previouslySelectedPan: String? =
                    currentSelectedCombined?.findPanIdentifier()
                pans.find {
                    it?.findSelectedCombined(menu)?.findPanIdentifier() == previouslySelectedPan
                }.let {
                    // If no pan shares the previous identifier, the first pan of the list is
                    // taken.
                    val pan: Pan? = it ?: pans[0]
                    panAdapter.selectPan(pan)
                    panAdapter.product?.selectedSpec = panAdapter.selectedSpec
                    panAdapter.setPans(pans)
                    updatePanLabel()
                }
            } else {
                // An unchanged size keeps the default pan of the adapter product's selected spec,
                // falling back to the first pan.
                val selectedPan = panAdapter.product?.selectedSpec?.findDefaultPan(menu) ?: pans[0]
                panAdapter.selectPan(selectedPan)
                panAdapter.product?.selectedSpec = panAdapter.selectedSpec
                panAdapter.setPans(pans)
                updatePanLabel()
            }
        } ?: kotlin.run {
            pans.apply {
                if (this.isNotEmpty()) {
                    panAdapter.selectPan(this[0])
                    panAdapter.product?.selectedSpec = panAdapter.selectedSpec
                    panAdapter.setPans(this)
                }
            }
            binding?.contentBinding?.doughBinding?.let {
                it.doughRecycler.visibility = View.GONE
                it.selections.visibility = View.GONE

                it.dropdownArrow.rotation = it.dropdownArrow.rotation + 180f
                updatePanLabel()
            }
            return
        }
    }

    /**
     * @return The summed heights of the sizes list, dough section, inline-add container
     * and product description.
     */
    private fun getHeaderHeight(): Int {
        // Each missing or not yet measured view counts as 0, so the sum can be 0 before layout.
        val sizesRecycler = binding?.contentBinding?.sizesRecycler?.height ?: 0
        val doughRecycler = binding?.contentBinding?.doughBinding?.root?.height ?: 0
        val inlineAdd = binding?.contentBinding?.inlineAddContainer?.height ?: 0
        val infoSection = binding?.contentBinding?.productDescription?.height ?: 0
        return doughRecycler + sizesRecycler + inlineAdd + infoSection
    }

    /**
     * setupSizeList runs before bindPanSection, which reads sizeAdapter's stored index. Pans are
     * bound before toppings, which read panAdapter.selectedPan.
     */
    private fun bindProductDetails() {
        bindInfoSection()

        setupSizeList()

        bindPanSection()

        bindToppingsSection()
    }

    /**
     * Shows the product name and its description in the info section.
     */
    private fun bindInfoSection() {
        // A null hasInfo hides the section, but the name and description texts are set either way.
        binding?.contentBinding?.infoSection?.apply {
            visibility = if (product.hasInfo == true) View.VISIBLE else View.GONE

            binding?.contentBinding?.productName?.text = product.name
            binding?.contentBinding?.productDescription?.text = product.description
        }
    }

    /**
     * Sets up the pan selection, toggling the pan list on click of the change button.
     */
    private fun bindPanSection() {
        val contentBinding = binding?.contentBinding?.doughBinding ?: return
        contentBinding.panSection?.apply {
            // Uses the same condition as the size list, so pans are offered only when sizes are.
            visibility = when (product.showSizes(menuStore.menu) && pan == null) {
                true -> View.VISIBLE
                false -> View.GONE
            }

            if (this.visibility != View.VISIBLE) return@apply

            contentBinding.changePanButton.setClickAction {
                onPanCancel()
            }
            contentBinding.changePanButton.setClickAction {
                onPanButtonClick()
            }

            contentBinding.doughRecycler.also { recycler ->
                val adapter = panAdapter
                // Preselects the default pan from the adapter product's selected spec, then
                // re-picks pans for the size in lastSizeIndex when one is stored.
                adapter.product?.selectedSpec
                    ?.findDefaultPan(adapter.menuController.menu)?.let { pan ->
                        adapter.selectPan(pan)
                    }
                val position = sizeAdapter.lastSizeIndex.get()
                if (position != null && adapter.product != null) {
                    sizeAdapter.getItem(position)
                        ?.findAvailablePans(adapter.menuController.menu, adapter.product)
                        ?.let(::selectPanForSize)
                }

                // Each pan click selects the pan, copies its spec to the adapter's product,
                // refreshes the price, redraws the list and re-checks the inline-add offer.
                adapter.panSelections.doOnNext {
                    panAdapter.selectPan(it)
                    panAdapter.product?.selectedSpec = panAdapter.selectedSpec
                    setPriceText(calculatePriceText())
                    panAdapter.notifyDataSetChanged()

                    updateInlineAddButton()
                }.subscribe()

                recycler.adapter = adapter
            }
        }
        // Runs even when the pan section is hidden; with false it toggles the dough list's current
        // visibility.
        setDoughVisibility(false)
    }

    private fun onPanCancel() {
        setDoughVisibility(false)
    }

    private fun onPanButtonClick() {
        binding?.contentBinding?.doughBinding?.apply {
            setDoughVisibility(false)
        }
    }

    /**
     * The toppings list and its adapter exist only when the product shows materials.
     */
    private fun bindToppingsSection() {
        binding?.contentBinding?.toppingsRecycler?.let { recycler ->
            recycler.visibility =
                if (product.showMaterials) View.VISIBLE else View.GONE

            if (recycler.visibility != View.VISIBLE) return@let

            val menu = menuStore.menu
            val toppingGroups = menu.toppingGroups

            // A pan passed in takes precedence; otherwise the pan chosen by bindPanSection gives
            // the combined entry for topping prices.
            val selectedCombined = if (pan == null)
                panAdapter.selectedPan?.findSelectedCombined(menu)
            else
                pan.findSelectedCombined(menu)

            val adapter = ToppingsAdapter(
                menuStore,
                toppingGroups,
                product,
                selectedCombined,
                menu.showProductPrices
            )

            toppingsAdapter = adapter

            // The initial rows use the product's saved quantities, not selectedToppings.
            adapter.setToppingGroups(buildGroupedToppings())

            // pairChanges emits a topping with its checkbox, removals a deselected topping, and
            // indexChanges a scroll offset; none of these subscriptions is kept.
            adapter.pairChanges
                .doOnNext {
                    onToppingPairChanged(it)
                }
                .subscribe()

            adapter.removals
                .doOnNext {
                    onToppingRemoved(it)
                }
                .subscribe()

            adapter.indexChanges.doOnNext {
                onSizeIndexChanged(it)
            }.subscribe()

            recycler.adapter = adapter
        }
        // Runs whether or not the toppings list is shown.
        updateInlineAddButton()
    }

    private fun onSizeIndexChanged(offset: Int) {
        scrollContentBy(offset)
    }

    private fun onToppingPairChanged(pair: Pair<Topping, CompoundButton>) {
        updateToppingQuantity(pair.first, pair.second)
        setPriceText(calculatePriceText())
    }

    /**
     * The topping is first recorded as removed, then its entry is dropped from the selection by id
     * before the price is recalculated.
     */
    private fun onToppingRemoved(topping: Topping) {
        removeDeselectedTopping(topping)

        selectedToppings.remove(selectedToppings.firstOrNull { it?.id == topping.id })

        setPriceText(calculatePriceText())
    }

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): ProductBinding {
        return ProductBinding.inflate(inflater, container, false)
    }

    /**
     * Steps run in this order: the view model, the action bars with the default price, the saved
     * toppings, then the product sections.
     */
    override fun onViewReady() {
        super.onViewReady()
        initViewModel()
        bindActionViews()
        loadSelectedToppings()
        bindProductDetails()
    }

    override fun createPresenter(): ProductViewModel {
        return viewModel
    }

    /**
     * Returning true lets the base sheet expand when it is dragged.
     */
    override fun shouldExpandOnDrag(): Boolean {
        return true
    }

    /**
     * Tracks a product view on every resume, without the true argument used after a basket add.
     */
    override fun onResume() {
        super.onResume()
        tracker?.trackProductView(product, menuStore.menu)
    }
}
