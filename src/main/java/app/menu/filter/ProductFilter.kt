/*
 * Tracks which filters are selected within a menu category and narrows both the matching products
 * and the set of still-available filters from that selection. updateFilters reads a category's
 * filters from the MenuController and collects the products tagged with any selected filter
 * through collectMatchingProducts. It then marks available only the filters whose ids appear among
 * those products' tags. The matched products stay in selectedProducts between calls. Listeners are
 * stored per category position so callers can fetch them later, though nothing here invokes them.
 */
package app.menu.filter

import com.quavebex.dominos.io.models.menu.Data
import com.quavebex.dominos.io.models.menu.MenuCategory
import com.quavebex.dominos.io.models.menu.Product
import com.quavebex.dominos.io.models.menu.fillFiltersPerCategory
import controllers.MenuController

class ProductFilter {

    /**
     * Keyed by category position, so setting a listener for a position already present replaces
     * the earlier one.
     */
    private val listeners: MutableMap<Int, Listener> = hashMapOf()
    private var selectedProducts: MutableList<Product> = mutableListOf()

    /**
     * False for a null list; a null element matches only when productId is null as well.
     */
    private fun containsProductId(products: List<Product?>?, productId: String?): Boolean =
            products?.any { it?.id == productId } ?: false

    fun fillFilters(menuController: MenuController?) {
        // Does nothing when the controller or its menu is null.
        menuController?.menu?.fillFiltersPerCategory()
    }

    private fun isAnySelected(filters: List<Data?>?): Boolean =
            filters?.any { it?.isSelected ?: false } ?: false

    fun containsSelected(filters: List<Data?>?): Boolean = isAnySelected(filters)

    private fun setFiltersAvailable(filters: List<Data?>?, available: Boolean) {
        filters?.let { it.forEach { filter -> filter?.makeAvailable(available) } }
    }

    fun getListener(categoryPosition: Int): Listener? = listeners[categoryPosition]

    fun hasFilters(category: MenuCategory?): Boolean {
        // Vegan categories report no filters even when their filter list is non-empty.
        if (category?.isVeganCategory == true) return false
        val filters = category?.filters?.size ?: 0
        return filters > 0
    }

    fun getFiltersForCategory(menuController: MenuController?, categoryPosition: Int): List<Data?> {
        // Returns a new empty list rather than null when no menu is loaded or the position is
        // negative.
        return if (menuController?.hasMenu() == true && categoryPosition >= 0) {
            menuController.menu.menuCategories?.get(categoryPosition)?.filters ?: mutableListOf()
        } else mutableListOf()
    }

    fun setListener(categoryPosition: Int, listener: Listener) {
        listeners[categoryPosition] = listener
    }

    // Only filters whose tag occurs on a product matching the current selection stay available.
    fun updateFilters(menuController: MenuController?, categoryPos: Int) {
        // Runs only when a menu is loaded and for positions from 0 up.
        if (menuController?.hasMenu() == true && categoryPos >= 0) {
            val category = menuController.menu.menuCategories?.get(categoryPos)
            val categoryFilters = category?.filters ?: mutableListOf()

            val selectedFilters: MutableList<String> = mutableListOf()
            // With nothing selected, every filter becomes available again and the stored matches
            // are dropped.
            val filterNotSelected = !isAnySelected(categoryFilters)
            if (filterNotSelected) {
                selectedProducts.clear()
                setFiltersAvailable(categoryFilters, true)
            } else {
                // The matches are computed again on each call, for this category's selection.
                selectedProducts.clear()
                categoryFilters.forEach { filter ->
                    filter?.let {
                        if (it.isSelected == true) {
                            // The matches are computed once per call and reused for the other
                            // selected filters.
                            if (selectedProducts.isEmpty()) {
                                selectedProducts = collectMatchingProducts(category?.products, categoryFilters)
                            }
                            selectedProducts.forEach { product -> product?.filterTag?.forEach { tag -> selectedFilters.add(tag) } }
                            // Every filter is first marked unavailable, and then only those whose
                            // id equals a tag of a matched product are re-enabled; e.g. matches
                            // tagged [veg, spicy] and [veg] leave only veg and spicy available,
                            // and a selected filter that no product carries becomes unavailable.
                            setFiltersAvailable(categoryFilters, false)
                            val distinctFilters = selectedFilters.distinct()
                            distinctFilters.forEach { f ->
                                val filterToAvailable = categoryFilters.find { fi -> fi?.id == f }
                                filterToAvailable?.makeAvailable(true)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the products carrying at least one selected filter's id among their tags, each added
     * once, ordered by their sorting value.
     */
    fun collectMatchingProducts(products: List<Product?>?, filters: List<Data?>?): MutableList<Product> {
        val filtered: MutableList<Product> = mutableListOf()

        filters?.forEach { f ->
            products?.forEach { p ->
                p?.filterTag?.forEach { tag ->
                    if (tag == f?.id && f?.isSelected == true) {
                        val productId = p.id ?: ""
                        // The id check keeps a product tagged with two selected filters from being
                        // added twice.
                        if (!containsProductId(filtered, productId)) {
                            filtered.add(p)
                        }
                    }
                }
            }
        }

        // Kotlin's sortedWith is stable, so products with equal sorting values keep the order in
        // which they were collected.
        return filtered.sortedWith(ProductSortingComparator()).toMutableList()
    }

    interface Listener {
        /**
         * The default body does nothing, so implementers override it only when they need to.
         */
        fun onProductsChanged(filters: List<Data?>?) = Unit
    }

    class ProductSortingComparator : Comparator<Product?> {
        /**
         * compareValues treats null as smallest, so null products or null sorting values come
         * first.
         */
        override fun compare(o1: Product?, o2: Product?): Int = compareValues(o1?.sorting, o2?.sorting)
    }
}
