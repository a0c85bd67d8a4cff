/*
 * Checks ProductFilter and the derived properties of Menu against small hand-built menus. Filters
 * have the ids a, b and c, and products carry filterTag lists of those ids. updateFilters
 * recomputes each filter's available flag for the category at the given index of a
 * MenuController's menu. @After stops Koin so each Robolectric test begins without a container
 * left from the last one.
 */
package app.menu.filter

import com.quavebex.dominos.io.models.menu.Data
import com.quavebex.dominos.io.models.menu.Menu
import com.quavebex.dominos.io.models.menu.MenuCategory
import com.quavebex.dominos.io.models.menu.Product
import com.quavebex.dominos.io.models.menu.Rule
import controllers.MenuController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/** N2: the category filters; N5: the menu's available categories and price visibility. */
@RunWith(RobolectricTestRunner::class)
class MenuRulesTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * The vararg tags become the product's filterTag list; sorting may be null to test ordering.
     */
    private fun product(id: String, sorting: Int?, vararg tags: String) = Product(id = id, sorting = sorting, filterTag = tags.toList())

    /**
     * A fresh list on each call, so a selection made in one category or test never reaches
     * another.
     */
    private fun filters() = arrayListOf<Data?>(Data("a"), Data("b"), Data("c"))

    @Test
    fun veganCategoriesHaveNoFiltersAndOthersHaveTheirs() {
        val filter = ProductFilter()
        // The vegan category has filters, yet hasFilters is false; an empty filter list is false
        // as well.
        assertFalse(filter.hasFilters(MenuCategory(isVeganCategory = true, filters = filters())))
        assertTrue(filter.hasFilters(MenuCategory(filters = filters())))
        assertFalse(filter.hasFilters(MenuCategory(filters = arrayListOf())))
    }

    @Test
    fun onlyTagsOfMatchingProductsStayAvailableAndNoneSelectedEnablesAll() {
        val category = MenuCategory(
            filters = filters(),
            products = listOf(product("1", 1, "a", "b"), product("2", 2, "c"))
        )
        // The empty first category puts the tested one at index 1, the index updateFilters is
        // given.
        val controller = MenuController().apply { setMenu(Menu(menuCategories = mutableListOf(MenuCategory(), category))) }
        val filter = ProductFilter()
        category.filters!![0]!!.isSelected = true
        filter.updateFilters(controller, 1)
        // With a selected only product 1 matches, so its tags a and b stay available and c does
        // not.
        assertEquals(listOf(true, true, false), category.filters!!.map { it!!.available })

        category.filters!![0]!!.isSelected = false
        filter.updateFilters(controller, 1)
        // With nothing selected, every filter is available again.
        assertEquals(listOf(true, true, true), category.filters!!.map { it!!.available })
    }

    @Test
    fun theFirstCategoryAndEachNewSelectionAreWorkedOutAgain() {
        val first = MenuCategory(filters = filters(), products = listOf(product("1", 1, "a", "b"), product("2", 2, "b", "c")))
        val second = MenuCategory(filters = filters(), products = listOf(product("3", 1, "b"), product("4", 2, "c")))
        val controller = MenuController().apply { setMenu(Menu(menuCategories = mutableListOf(first, second))) }
        val filter = ProductFilter()
        first.filters!![0]!!.isSelected = true
        filter.updateFilters(controller, 0)
        // Selecting a matches product 1 only, so a and b are available and c is not.
        assertEquals(listOf(true, true, false), first.filters!!.map { it!!.available })
        // A second filter: product 2 matches too.
        first.filters!![1]!!.isSelected = true
        filter.updateFilters(controller, 0)
        // a or b now matches both products, whose tags cover a, b and c.
        assertEquals(listOf(true, true, true), first.filters!!.map { it!!.available })
        // Another category, while the first keeps its selection.
        second.filters!![1]!!.isSelected = true
        filter.updateFilters(controller, 1)
        // b matches only product 3, so only b is available in the second category.
        assertEquals(listOf(false, true, false), second.filters!!.map { it!!.available })
    }

    @Test
    fun matchesAreTheOrOfSelectedTagsOnceEachSortedWithNullsFirst() {
        val products = listOf(product("1", 3, "a", "b"), product("2", null, "b"), product("3", 1, "c"), product("4", 2, "a"))
        // a and b are selected, c is not.
        val filters = filters().onEach { it!!.isSelected = it.id != "c" }
        // Products tagged a or b are 1, 2 and 4; product 3 has only c. Product 1 appears once
        // despite two matching tags, and sorting with null first gives 2 (null), 4 (2), 1 (3).
        assertEquals(listOf("2", "4", "1"), ProductFilter().collectMatchingProducts(products, filters).map { it.id })
    }

    @Test
    fun availableCategoriesAreTheVisibleOnes() {
        val menu = Menu(menuCategories = mutableListOf(MenuCategory(id = "1"), MenuCategory(id = "2", visible = false), null))
        // The null entry and the category with visible false are dropped, leaving id 1.
        assertEquals(listOf("1"), menu.availableCategories!!.map { it!!.id })
    }

    @Test
    fun pricesShowOnlyWithRulesThatDoNotHideThem() {
        // With no rules, prices are hidden; a default Rule shows them, and calculationsPriceHidden
        // true hides them again.
        assertFalse(Menu().showProductPrices)
        assertTrue(Menu(rules = Rule()).showProductPrices)
        assertFalse(Menu(rules = Rule(calculationsPriceHidden = true)).showProductPrices)
    }
}
