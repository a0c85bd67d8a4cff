/*
 * Lists a set of products sorted by their sorting value under a category title, and hands the
 * chosen product back to the target fragment. The secondary constructor stores the list, position
 * and name in the arguments, and the lazy property and getters read them back. onViewCreated sets
 * the title and back button and then builds the list. The adapter's select events go to
 * handleProductSelection, which either opens the half-and-half picker or returns
 * "selected_product" and "selected_pos" through the target's onActivityResult, then closes this
 * picker. A product returned on request 17 is forwarded the same way.
 */
package com.quavebex.dominos.ui.main.menu.products

import databinding.ProductFragmentBinding
import utils.onClick
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.menu.Pan
import com.quavebex.dominos.io.models.menu.Product
import com.quavebex.dominos.io.models.menu.findCategory
import baselist.BaseListFragment
import org.koin.android.ext.android.inject
import adapters.ProductAdapter
import controllers.MenuController

class ProductPickerFragment() : BaseListFragment() {

    /**
     * The list, position and title are kept in the arguments, so an instance the system makes again
     * with the no-argument constructor keeps them. The pan is not read.
     */
    constructor(products: MutableList<Product?>, selectPos: Int, pan: Pan?, customName: String?) : this() {
        arguments = Bundle().apply {
            putParcelableArrayList("products", ArrayList(products))
            putInt("selectPos", selectPos)
            putString("customName", customName)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private val products: MutableList<Product?> by lazy {
        // Missing arguments give an empty list. Because the property is lazy, the same list
        // instance is kept for the fragment's life, so the removal in handleProductSelection
        // persists.
        arguments?.getParcelableArrayList<Product>("products") as MutableList<Product?>? ?: mutableListOf()
    }
    /**
     * Bundle.getInt also yields 0 for an absent key, so a missing position reads as 0.
     */
    private val selectPos: Int get() = arguments?.getInt("selectPos") ?: 0
    private val customName: String? get() = arguments?.getString("customName")

    private val menuStore: MenuController by inject()

    private val adapter: ProductAdapter by lazy { ProductAdapter(menuStore, navigator()) }


    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ) = ProductFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated() {
        super.onViewCreated()
        // The title is set only for a non-empty list. customName wins over the category that the
        // first product finds in the menu.
        if (products.size > 0) {
            if (customName != null) {
                (binding() as ProductFragmentBinding?)?.titleView?.text =
                    getString(R.string.category, customName)
            } else {
                (binding() as ProductFragmentBinding?)?.titleView?.text =
                    getString(
                        R.string.category,
                        products[0]?.findCategory(menuStore.menu)?.name
                    )
            }
        }
        (binding() as ProductFragmentBinding?)?.backButton?.onClick {
            closeOnBack()
        }
        setupList()
    }


    private fun closeOnBack() {
        close()
    }

    private fun setupList() {
        (binding() as ProductFragmentBinding?)?.recyclerView?.adapter = adapter
        val comparator =
            compareBy<Product?> { it?.sorting }
        // sortedWith returns a new list, so the adapter never holds the products list itself. Null
        // sorting values come first: for example, sorting values 3, null and 1 give the order
        // null, 1, 3.
        val rest = products.sortedWith(comparator).toMutableList()
        adapter.setItems(rest)
        adapter.selectEvents
            .doOnNext {
                onProductSelected(it)
            }
            .subscribe()
    }

    private fun onProductSelected(product: Product) {
        handleProductSelection(product)
    }

    // A half product leads to the half-and-half picker without itself; any other product goes back to the target fragment
    private fun handleProductSelection(product: Product) {
        try {
            // A null isHalf counts as not half.
            if (product.isHalf == true) {
                // The chosen half is removed so the picker offers only the other products. This
                // changes the picker's own copy of the list.
                products.remove(product)
                // The same selectPos is passed on, so the half-and-half picker fills the same
                // position.
                adapter.screenNavigator?.showHalfAndHalf(targetFragment, products, true, selectPos)
            } else
                targetFragment?.onActivityResult(
                    targetRequestCode,
                    AppCompatActivity.RESULT_OK,
                    Intent().apply {
                        putExtra("selected_product", product)
                        putExtra("selected_pos", selectPos)
                    })
            // Runs after either branch, so the picker closes once a product is chosen.
            closeOnBack()
        } catch (e: IndexOutOfBoundsException) {
            // On this exception, closeOnBack is skipped and the picker stays open.
            e.printStackTrace()
        }
    }

    // Passes a product chosen on request 17 on to the target fragment
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and other request codes are ignored, and the picker stays open.
        if (resultCode == AppCompatActivity.RESULT_OK && requestCode == 17) {
            targetFragment?.onActivityResult(
                targetRequestCode,
                AppCompatActivity.RESULT_OK,
                Intent().apply {
                    // This picker's own position is sent, not any position carried in the returned
                    // data.
                    putExtra("selected_pos", selectPos)
                    // With null data, the product extra is null.
                    putExtra("selected_product", data?.extras?.getParcelable<Product>("selected_product"))
                }
            )
            closeOnBack()
        }

    }
}
