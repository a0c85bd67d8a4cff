/*
 * Shows a bottom sheet listing the products of one product group, cheapest first, and hands the
 * chosen product back to the caller. The group comes from the fragment arguments. findProducts
 * resolves its product ids against the menu held by MenuController, and bindProducts feeds the
 * sorted list to the adapter. Adapter clicks and selections rebind the add button, whose click
 * posts the product as a fragment result and dismisses the sheet. onViewReady also starts
 * observing the view model's auth results, with this fragment as the lifecycle owner.
 */
package com.quavebex.dominos.ui.main.productGroup

import androidx.core.os.bundleOf
import databinding.ProductGroupBinding
import utils.ClickUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.setFragmentResult
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.menu.Product
import com.quavebex.dominos.io.models.menu.ProductGroup
import com.quavebex.dominos.io.models.menu.findDefaultPrice
import com.quavebex.dominos.io.models.menu.isAvailable
import app.ui.dialog.BaseBottomSheetDialogFragment
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.menu.ui.ProductGroupAdapter
import controllers.MenuController

class ProductGroupFragment() : BaseBottomSheetDialogFragment<ProductGroupBinding, ProductGroupView, ProductGroupViewModel>(), ProductGroupView {

    /** The group is kept in the arguments, so an instance the system makes again with the no-argument constructor keeps it. */
    constructor(productGroup: ProductGroup?) : this() {
        arguments = bundleOf("product_group" to productGroup)
    }

    /**
     * Read from the arguments on every access, so it is null when no group was passed.
     */
    private val productGroup: ProductGroup? get() = arguments?.getParcelable("product_group")

    private val productAdapter: ProductGroupAdapter by lazy { createProductAdapter() }
    private val menuController: MenuController by inject()
    private val viewModel: ProductGroupViewModel by viewModel()

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): ProductGroupBinding {
        return ProductGroupBinding.inflate(inflater, container, false)
    }

    override fun createPresenter(): ProductGroupViewModel = viewModel

    override fun onViewReady() {
        super.onViewReady()

        observeAuthResult()
        bindProducts()

        binding?.run {
            tvSizeName.text = productGroup?.name
            ClickUtils.bindClick(btnClose) { closeScreen() }
        }
    }

    private fun observeAuthResult() {
        with(createPresenter()) {
            // Auth results reach the view model's observer only while this fragment's lifecycle is
            // active.
            authDataSource.result.observe(this@ProductGroupFragment, authResult)
        }
    }

    private fun bindProducts() {
        val productCategoryID = productGroup?.catId ?: ""
        val productListToDisplay = findProducts(productCategoryID)
        // With no matching products the list gets no adapter and the add button is never bound.
        if (productListToDisplay.size == 0) return

        binding?.rvProductGroups?.adapter = productAdapter
        productAdapter.run {
            setItems(productListToDisplay)
            getClickObservable().doOnNext { onProductClicked(this, it) }.subscribe()
            getSelectObservable().doOnNext { bindAddButton(it) }.subscribe()
        }
        // The first item is the cheapest, pre-selected product, so the button starts bound to it.
        productListToDisplay[0]?.let { bindAddButton(it) }
    }

    override fun isFullHeight(): Boolean = false

    private fun createProductAdapter(): ProductGroupAdapter = ProductGroupAdapter(menuController)

    private fun findProducts(productCategoryId: String): MutableList<Product?> {
        val productListToDisplay = mutableListOf<Product?>()

        productGroup?.productIds?.let { productIds ->

            productIds.forEach { productId ->
                val productCategories = menuController.menu.menuCategories
                // Only the first category whose id equals the group's category id is searched. Ids
                // not found there are skipped, and a repeated id adds the same product again.
                val selectedProductCategory =  productCategories
                    ?.filter { it?.id == productCategoryId }
                    ?.takeIf { it.isNotEmpty() }
                    ?.first()
                val foundProduct = selectedProductCategory?.products?.filter { it?.id == productId }?.let {
                    if (it.isNotEmpty()) it[0]
                    else null
                }
                if (foundProduct != null) productListToDisplay.add(foundProduct)
            }
        }

        // grene neyi seçili gelecek belirle
        return if (productListToDisplay.size > 0) {
            // Products whose default price is missing or not a number compare as null, which
            // compareValues puts before any price. For example, "12.5", null and "9" sort as null,
            // 9, 12.5.
            val sortedProducts = productListToDisplay.sortedWith(PriceComparator()).toMutableList()
            sortedProducts[0]?.preSelected = true
            sortedProducts
        } else {
            mutableListOf()
        }
    }

    private class PriceComparator : Comparator<Product?> {
        override fun compare(a: Product?, b: Product?): Int {
            val priceA = a?.findDefaultPrice()?.toDoubleOrNull()
            val priceB = b?.findDefaultPrice()?.toDoubleOrNull()
            return compareValues(priceA, priceB)
        }
    }

    private fun onProductClicked(adapter: ProductGroupAdapter, product: Product) {
        // Only the clicked product ends up selected. Ids are compared with null treated as "", so
        // products lacking an id all match one another.
        productAdapter.products.forEach { it?.let { it.selected = (it.id ?: "") == (product.id ?: "") } }
        adapter.notifyDataSetChanged()
        bindAddButton(product)
    }

    private fun bindAddButton(product: Product) {
        binding?.btnAdd?.run {
            // The button is enabled only for an available product, and its click is bound again
            // with this product on each call.
            isEnabled = product.isAvailable()
            text = context.getString(
                if (isEnabled) {
                    // customizable and plain products share the same label
                    product.isCustomizable
                    R.string.product_group_add
                } else R.string.product_unavailable
            )

            ClickUtils.bindClick(this) {
                navigateToCustomize(product)
            }
        }
    }

    private fun navigateToCustomize(product: Product) {
        // The selected product goes back as a fragment result before the sheet is dismissed.
        setFragmentResult("40", bundleOf("selected_product" to product))
        closeScreen()
    }

    private fun closeScreen() = dismiss()

}
