/*
 * Shows the products of one menu category in a list, with optional My Pizza and half-and-half
 * entry sections above it. A chosen product goes to a detail screen, to an up-sell swap dialog, or
 * straight into the basket. The category position comes from the fragment arguments, and
 * filteredProducts reads it against the current menu on every access. setupViews draws the list
 * and then binds observers, which registers this fragment with the product filter and subscribes
 * to adapter events; onDestroyView clears those subscriptions, and the next view makes them again.
 * Products delivered under result key "40" go through the same selection path as taps in the list.
 */
package com.quavebex.dominos.ui.main.menu.products

import adapters.ProductAdapter
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResultListener
import app.menu.filter.ProductFilter
import base.BaseBindingFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.basket.addProduct
import com.quavebex.dominos.io.models.menu.BasketProduct
import com.quavebex.dominos.io.models.menu.Data
import com.quavebex.dominos.io.models.menu.Product
import com.quavebex.dominos.io.models.menu.SwapProduct
import com.quavebex.dominos.io.models.menu.findForFixedProductSwapAndGetProductId
import com.quavebex.dominos.io.models.menu.findHalfAndHalfProducts
import com.quavebex.dominos.io.models.menu.findProductCategory
import com.quavebex.dominos.io.models.menu.findProductStarter
import com.quavebex.dominos.io.models.menu.getCategoryByProductId
import com.quavebex.dominos.io.models.menu.getFilteredGroupProducts
import com.quavebex.dominos.ui.main.dialog.UpSellDialog
import controllers.BasketController
import controllers.MenuController
import databinding.ComboFragmentBinding
import utils.ClickUtils
import helpers.BasketHelper
import io.reactivex.disposables.CompositeDisposable
import org.koin.android.ext.android.inject

/**
 * Registers as the filter listener for its own category index, so onProductsChanged runs when that
 * category's filters change.
 */
class ProductListFragment() : BaseBindingFragment<ComboFragmentBinding>(), ProductFilter.Listener {

    /**
     * The only way categoryIndex gets set. It is kept in the arguments, so an instance the system
     * makes again with the no-argument constructor keeps it.
     */
    constructor(categoryIndex: Int) : this() {
        arguments = bundleOf("categoryIndex" to categoryIndex)
    }


    private val productFilter: ProductFilter by inject()
    private val menuController: MenuController by inject()
    private val basketManager: BasketController by inject()
    private val basketHelper: BasketHelper by inject()

    /**
     * Holds only subscriptions tied to the current view. They are cleared rather than disposed,
     * because a disposed CompositeDisposable would dispose anything added later, which would break
     * the next view's subscriptions.
     */
    private val viewSubscriptions = CompositeDisposable()

    /**
     * Built on first use in updateUi. The navigator value is passed once, at construction.
     */
    private val adapter: ProductAdapter by lazy {
        ProductAdapter(
            menuController,
            getScreenNavigator()
        )
    }

    /**
     * Null when there are no arguments or no such key, and filteredProducts then returns null.
     */
    private val categoryIndex: Int?
        get() = arguments?.get("categoryIndex") as Int?

    private val filteredProducts: List<Product?>?
        get() {
            val index = categoryIndex ?: return null

            val featured = menuController.menu
                .menuCategories
                ?.get(index)

            // A vegan category keeps its own product order and skips group filtering. Any other
            // category is filtered by group and sorted by sorting, with nulls first: sorting
            // values 3, null, 1 come out as null, 1, 3.
            return when {
                featured?.isVeganCategory == true ->
                    featured.products
                        ?.filterNot { it?.isMyPizza == true }

                featured != null ->
                    getFilteredGroupProducts(featured, menuController.menu)
                        ?.filterNot { it?.isMyPizza == true }
                        ?.sortedBy { it?.sorting }

                else -> null
            }
        }

    // ------------------------------------------------------------
    // UI helpers
    // ------------------------------------------------------------

    private fun addToBasket(p: Product) {
        basketManager.basket.addProduct(
            requireContext(),
            BasketProduct(p)
        )
        // Tells the target fragment, if there is one, that the basket changed, using request code
        // 18 and manual_update false. Without a target fragment, the product is still added but
        // nobody is notified.
        targetFragment?.onActivityResult(
            18,
            Activity.RESULT_OK,
            Intent().putExtra("manual_update", false)
        )
    }

    /**
     * A customizable product never reaches the basket here; it only opens the detail screen.
     */
    private fun selectProduct(product: Product) {
        if (product.isCustomizable) {
            getScreenNavigator()
                ?.showProductDetailWithoutPan(targetFragment, product)
            return
        }

        val swapProduct = basketHelper.findSwapProduct(
            menuController.menu,
            product,
            basketManager.basket.basketProducts
        )

        val swapCount = basketHelper.getSwapCount(
            swapProduct,
            fragmentContext
        )

        // Both conditions are needed. A swap candidate with a count of 0 is added directly, with
        // no dialog.
        if (swapProduct != null && swapCount > 0) {
            showSwapDialog(product, swapProduct)
        } else {
            addToBasket(product)
        }
    }

    private fun showSwapDialog(product: Product, swapProduct: SwapProduct) {
        // Shown on the child fragment manager, so the dialog belongs to this fragment. Confirming
        // adds the swapped starter. Dismissing adds the product that was originally picked.
        UpSellDialog.newInstance(swapProduct)
            .apply {
                confirmSubject
                    .doOnNext {
                        // Gives an empty id when there is no up-sell data or no match.
                        // findProductStarter then decides on its own whether anything is found.
                        val fixedProductId = menuController.menu
                            .upSell?.data
                            ?.findForFixedProductSwapAndGetProductId(swapProduct.id)
                            .orEmpty()

                        val target = findProductStarter(
                            menuController.menu.getCategoryByProductId(product.id),
                            fixedProductId,
                            menuController.menu
                        )
                        // If no starter is found, confirming adds nothing, not even the original
                        // product.
                        if (target != null) addToBasket(target)
                    }
                    .subscribe()

                dismissSubject
                    .doOnNext { addToBasket(product) }
                    .subscribe()
            }
            .show(
                childFragmentManager,
                UpSellDialog.dialogTag
            )
    }

    /**
     * hasSelected is true when filters are active. It hides both special sections, so only the
     * filtered list is shown.
     */
    private fun updateUi(
        products: List<Product?>?,
        hasSelected: Boolean = false
    ) {
        val binding = currentBinding()
        val category = categoryIndex?.let { menuController.menu.menuCategories?.get(it) }
        val isPizza = category?.isPizzaCategory ?: false

        // My Pizza
        binding?.pizzaSection?.apply {
            // Visible only for a pizza category that has My Pizza, and only while no filter is
            // selected.
            root.visibility = if (isPizza && category?.hasMyPizza == true && !hasSelected)
                View.VISIBLE else View.GONE

            val myPizza =
                category?.products?.firstOrNull { it?.isMyPizza == true }

            // The image and texts are loaded only when the section is visible. The click binding
            // below is set either way.
            if (root.visibility == View.VISIBLE) {
                Glide.with(requireContext())
                    .load(myPizza?.imageUrl)
                    .dontAnimate()
                    .dontTransform()
                    .placeholder(R.drawable.default_image_placeholder)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(image)

                title.text = myPizza?.name
                description.text = myPizza?.description
            }

            divider.visibility =
                if (!menuController.isHalfHidden) View.VISIBLE else View.GONE

            // When half is hidden, the divider is gone and a tap goes to the main screen instead
            // of the My Pizza detail.
            if (!menuController.isHalfHidden) {
                ClickUtils.bindClick(root) {
                    myPizza?.let {
                        getScreenNavigator()?.showProductDetailWithoutPan(
                            targetFragment,
                            it
                        )
                    }
                }
            } else {
                ClickUtils.bindClick(root) {
                    getScreenNavigator()?.showMainScreen()
                }
            }
        }

        // Half & Half
        binding?.halfSection?.apply {
            root.visibility =
                if (isPizza && menuController.isHalfAllowed && !hasSelected)
                    View.VISIBLE else View.GONE


            if (root.visibility == View.VISIBLE) {
                val half = menuController.menu.half
                val imageUrl = half?.image_url
                // let gives the Glide target only for a non-null URL. If image_url is null, the
                // expression is null and the bundled default drawable is shown instead.
                if (imageUrl?.let {
                        Glide.with(image.context)
                            .load(it)
                            .dontAnimate()
                            .placeholder(R.drawable.default_image_placeholder)
                            .dontTransform()
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(image)
                    } == null
                ) {
                    image.setImageResource(R.drawable.half_half_default)
                }
                // Missing half data falls back to string resources for the title and the
                // description.
                title.text = half?.title ?: getString(R.string.half_and_half_title)
                description.text = half?.description ?:
                        getString(R.string.half_and_half_description)
            }

            divider.visibility =
                if (!menuController.isHalfHidden) View.VISIBLE else View.GONE

            if (!menuController.isHalfHidden) {
                ClickUtils.bindClick(root) {
                    getScreenNavigator()?.showHalfAndHalf(
                        targetFragment,
                        menuController.menu.findHalfAndHalfProducts()
                    )
                }
            } else {
                ClickUtils.bindClick(root) {
                    getScreenNavigator()?.showMainScreen()
                }
            }
        }

        // Adapter
        binding?.recyclerView?.adapter = adapter
        // The vegan flag follows the category of the first shown product, not categoryIndex. An
        // empty or null list gives false.
        val product = products?.firstOrNull()
        val category2 = product?.findProductCategory(adapter.menuController.menu)

        adapter.setVegan(category2?.isVeganCategory ?: false)

        // A null list leaves the adapter's current items unchanged.
        products?.let { adapter.setItems(it) }
    }

    // ------------------------------------------------------------
    // Lifecycle
    // ------------------------------------------------------------
    private fun bindObservers() {
        // Without a category index, no filter listener is set.
        categoryIndex?.let { productFilter.setListener(it, this) }

        // The adapter outlives the view: its subscriptions go with the view and come again with the next.
        adapter.selectEvents
            .doOnNext { selectProduct(it) }
            .subscribe().let(viewSubscriptions::add)

        adapter.swapEvents
            .doOnNext {
                adapter.screenNavigator?.showMainScreen()
            }
            .subscribe().let(viewSubscriptions::add)

        // A pending product is handled only once. A customizable one opens its detail screen, but
        // it is cleared either way, so a non-customizable pending product is dropped without being
        // added.
        menuController.pendingProduct?.let {
            if (it.isCustomizable) {
                getScreenNavigator()?.showProductDetailWithoutPan(targetFragment, it)
            }
            menuController.pendingProduct = null
        }
    }

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ) = ComboFragmentBinding.inflate(
        inflater,
        container,
        false
    )

    override fun onProductsChanged(filters: List<Data?>?) {
        super.onProductsChanged(filters)
        val selected = productFilter.collectMatchingProducts(
            filteredProducts,
            filters
        )
        // When no product matches, the whole category is shown. containsSelected can still be true
        // in that case, which keeps the special sections hidden. Each read of filteredProducts
        // rebuilds the list from the menu.
        val toDisplay =
            if (selected.size > 0) selected else filteredProducts

        updateUi(
            toDisplay,
            productFilter.containsSelected(filters)
        )

        // Called after the list is updated.
        notifyStateChanged()
    }

    override fun setupViews() {
        super.setupViews()
        // The list is drawn first, so it is already set up before events are bound and any pending
        // product opens its detail screen.
        updateUi(filteredProducts)
        bindObservers()
    }

    override fun onDestroyView() {
        // Drops this view's adapter subscriptions before the view is torn down, so events never
        // reach a destroyed binding.
        viewSubscriptions.clear()
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate, so it lives with the fragment rather than the view. A result
        // without a product falls back to a new empty Product, which still goes through
        // selectProduct.
        setFragmentResultListener("40") { _, result ->
            val product = getParcelableOrDefault(
                result,
                "selected_product",
                Product()
            ) as Product
            selectProduct(product)
        }
    }
}
