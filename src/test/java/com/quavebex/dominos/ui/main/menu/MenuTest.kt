/*
 * Tests the menu screens end to end, opening the app through the MenuFlow helpers and driving them
 * by taps, as a user would. Each test calls openMenu first, then reads the pager's pages, the
 * bottom sheets and the activity's fragments. The checks also look at three kinds of state: the
 * inherited backend request log, the menu held by menuController, and the basket. Several checks
 * wait on the basket bar's total, because the basket is priced by a backend request and the result
 * arrives after the tap. Deals take pager page 0, so pager page n shows menuCategories[n - 1].
 */
package com.quavebex.dominos.ui.main.menu

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import androidx.core.view.children
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.quavebex.dominos.R
import com.quavebex.dominos.ui.main.activity.MainActivity
import com.quavebex.dominos.ui.main.dialog.FiltersBottomDialog
import com.quavebex.dominos.ui.main.dialog.GenericBottomSheetDialog
import com.quavebex.dominos.ui.main.dialog.UpSellDialog
import com.quavebex.dominos.ui.main.productGroup.ProductGroupFragment
import com.quavebex.dominos.ui.splash.SplashActivity
import controllers.BasketController
import controllers.MenuController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import app.prefs.AppPreferences
import app.navigation.ScreenNavigator
import backend.LandingState
import backend.StandInTest
import com.quavebex.dominos.io.models.auth.SignInRequest
import com.quavebex.dominos.io.repositories.main.AuthRepository
import com.quavebex.dominos.ui.main.landing.LandingFragment
import com.quavebex.dominos.ui.main.landing.addresses.AddressesFragment
import com.quavebex.dominos.ui.main.timepicker.stepOne.StepOneFragment
import org.robolectric.RuntimeEnvironment
import java.time.LocalTime
import java.io.File
import androidx.viewpager2.widget.ViewPager2
import backend.MenuEndpoints
import com.google.gson.JsonParser
import com.quavebex.dominos.ui.main.deals.ComboDealFragment
import com.quavebex.dominos.ui.main.menu.products.ProductPickerFragment
import org.robolectric.shadows.ShadowLog
import com.quavebex.dominos.io.repositories.main.SignInRequest as SignIn

/** The menu screens from the app's start, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class MenuTest : MenuFlow() {

    @Test
    fun menuOpensWithTheDealsTabFirstAndAsksBeforeLeavingWithABasket() {
        // The returned fragment's view holds the tab layout, the pager, the filter button and the
        // basket button that the later steps read.
        val menu = openMenu()
        val tabs = menu.requireView().findViewById<TabLayout>(R.id.tabLayout)
        // Each tab draws its title in a custom view, so the title is read from the tabTitle
        // TextView and not from the tab's own text; a tab without a custom view fails here on the
        // !!.
        val titles = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tabTitle).text.toString() }
        assertEquals(listOf("Deals", "Pizzas", "Sides", "Drinks", "Vegan"), titles)
        // first picks the earliest menu request in the log, so the parameters checked are those of
        // the initial load.
        val request = backend.received.first { it.path == "menu" }
        assertEquals("101", request.query["storeId"])
        // The service type sent must be the one the session opened with; the next check depends on
        // this, since a carry-out product must be missing from menuCategories[2], the Drinks tab.
        assertEquals("D", request.query["serviceType"])
        // Delivery only: the carry-out beer is not on this menu.
        assertFalse(menuController.menu.menuCategories!![2]!!.products!!.any { it?.id == "beer" })

        // Back from a screen that took its place, the menu shows again.
        GlobalContext.get().get<ScreenNavigator>().showOrders()
        // Lets the orders screen's transaction commit before popping, so the pop acts on it.
        idle()
        activity.supportFragmentManager.popBackStack()
        // menu() looks the fragment up again instead of reusing the reference from openMenu,
        // because after the back navigation the shown view is the one to check. The wait ends once
        // all five tabs are back.
        waitFor { menu()?.view?.findViewById<TabLayout>(R.id.tabLayout)?.tabCount == 5 }
        // Its pager tracks a page change once.
        idle()
        // Logs are cleared only after idling, so events from restoring the menu are not counted.
        // Only the single setCurrentItem below is counted.
        ShadowLog.clear()
        menu()!!.requireView().findViewById<ViewPager2>(R.id.pager).setCurrentItem(3, false)
        idle()
        // Counting messages by their prefix checks that one page change is reported once, not once
        // per callback.
        assertEquals(1, ShadowLog.getLogsForTag("AnalyticsTracker").count { it.msg.startsWith("category_view") })

        // By the title order above, page 2 is Sides. Garlic bread goes straight into the basket
        // with no product screen, so the bar alone shows 3.50.
        tapRow(page(2), "Garlic bread")
        waitFor { barTotal() == "Total: 3.50" }
        menu.requireView().findViewById<View>(R.id.basketButton).performClick()
        idle()
        // The fragment type is checked by its simple class name, so the checkout class is never
        // referenced here.
        assertEquals("CheckoutFragment", activity.supportFragmentManager.fragments.last().javaClass.simpleName)

        // Leaving (the toolbar's navigation button) with a basket asks first.
        activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbarBinding).children.first { it is ImageButton }.performClick()
        idle()
        // shown<T>() gives null when no such dialog is up, so assertNotNull is the check that
        // leaving asked first.
        assertNotNull(shown<GenericBottomSheetDialog>())
    }

    @Test
    fun aMenuWithoutDealsOpensOnItsFirstCategoryWithItsFilters() {
        // The temporary file holds a copy of the menu data without its combos key, so this menu
        // has no deals.
        val file = File.createTempFile("menu", ".json").apply { deleteOnExit() }
        file.writeText(JsonParser.parseString(MenuEndpoints.dataFile.readText()).asJsonObject.apply { remove("combos") }.toString())
        // The previous data file is kept and put back in finally, so later tests get the full menu
        // even if an assertion here fails.
        val given = MenuEndpoints.dataFile
        MenuEndpoints.dataFile = file
        try {
            // Without deals there are four tabs. Pager index 0 is then the first product category,
            // which is why the filter container is visible.
            val view = openMenu(tabs = 4).requireView()
            assertEquals(0, view.findViewById<ViewPager2>(R.id.pager).currentItem)
            assertEquals(View.VISIBLE, view.findViewById<View>(R.id.filterContainer).visibility)
        } finally {
            MenuEndpoints.dataFile = given
        }
    }

    @Test
    fun aProductGroupAndThePickerAreMadeAgainWithTheActivity() {
        openMenu()
        tapRow(page(2), "Chicken wings")
        // The group sheet must come back with the activity, holding its rows, without being opened
        // again.
        recreate()
        val list = shown<ProductGroupFragment>()!!.requireView().findViewById<RecyclerView>(R.id.rvProductGroups)
        // RecyclerView creates rows only when laid out. A fixed width of 1000 and a height of up
        // to 4000 give every row room, so childCount counts them all.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1000, list.measuredHeight)
        assertEquals(listOf("Chicken wings 6", "Chicken wings 12"), (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.groupProductName).text.toString() })

        // The group sheet is dismissed first, so the deal screen is the only sheet shown when the
        // picker is looked up.
        shown<ProductGroupFragment>()!!.dismiss()
        tapRow(page(0), "Pizza and drink")
        val steps = shown<ComboDealFragment>()!!.requireView().findViewById<RecyclerView>(R.id.stepsRecyclerView)
        steps.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        steps.layout(0, 0, 1000, steps.measuredHeight)
        // Clicking the deal's first step opens the product picker that must survive the next
        // recreate.
        click(steps.getChildAt(0))
        recreate()
        assertEquals(listOf("Margherita", "Diavola"), rows(shown<ProductPickerFragment>()!!))
    }

    @Test
    fun dealsListShowsGroupsThenUngroupedDeals() {
        openMenu()
        val deals = page(0)
        // A group row such as "Weekend deals" is listed before the ungrouped deal.
        assertEquals(listOf("Weekend deals", "Pizza and drink"), rows(deals))
        tapRow(deals, "Weekend deals")
        assertEquals("ComboGroupFragment", activity.supportFragmentManager.fragments.last().javaClass.simpleName)
        tapRow(deals, "Pizza and drink")
        // A plain deal opens its own screen, not a group list.
        assertEquals("ComboDealFragment", activity.supportFragmentManager.fragments.last().javaClass.simpleName)
    }

    @Test
    fun aPlainProductGoesToTheBasketAndACustomisableOneOpensTheProductScreen() {
        openMenu()
        tapRow(page(2), "Cheese sticks")
        tapRow(page(2), "Cheese sticks")
        // Two taps at 4.00 each give the 8.00 total.
        waitFor { barTotal() == "Total: 8.00" }
        // The second tap raises the same line to quantity 2; it does not add a second line.
        assertEquals(1, basket.basketProducts!!.size)
        assertEquals(2, basket.basketProducts!![0]!!.quantity)
        // The basket is priced by the backend, and the last calculate request carries the product
        // id.
        assertTrue(backend.received.last { it.path == "basket/calculate" }.body.contains("cheese-sticks"))

        tapRow(page(1), "Margherita")
        // A product with options opens the detail screen instead of going into the basket.
        assertEquals("ProductDetailFragment", activity.supportFragmentManager.fragments.last().javaClass.simpleName)
    }

    @Test
    fun filtersNarrowTheCategoryAndCancelRevertsTheLastToggle() {
        val menu = openMenu()
        // smoothScroll false switches the pager to Sides without an animation to wait for.
        menu.requireView().findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.pager).setCurrentItem(2, false)
        idle()
        menu.requireView().findViewById<View>(R.id.filterFab).performClick()
        idle()
        val dialog = shown<FiltersBottomDialog>()!!
        fun boxes() = dialog.requireView().findViewById<RecyclerView>(R.id.filtersRecycler).let { list ->
            (0 until list.childCount).map { list.getChildAt(it) as CheckBox }
        }
        assertEquals(listOf("Vegetarian", "Spicy", "Meat", "Cheese"), boxes().map { it.text.toString() })
        // Index 3 is Cheese, by the order asserted just above.
        boxes()[3].performClick()
        idle()
        // Only the tags of the cheese products stay enabled.
        assertEquals(listOf(true, false, false, true), boxes().map { it.isEnabled })
        dialog.requireView().findViewById<View>(R.id.filterApplyButton).performClick()
        idle()
        // After applying, only cheese products stay listed in Sides.
        assertEquals(listOf("Cheese sticks"), rows(page(2)))

        menu.requireView().findViewById<View>(R.id.filterFab).performClick()
        idle()
        val again = shown<FiltersBottomDialog>()!!
        // Vegetarian is toggled on, then the dialog is cancelled, which must undo only this
        // toggle.
        again.requireView().findViewById<RecyclerView>(R.id.filtersRecycler).getChildAt(0).performClick()
        again.requireView().findViewById<View>(R.id.headerCancelButton).performClick()
        idle()
        // Pager page 2 is menuCategories[1]. After the cancel, Vegetarian at index 0 is unselected
        // again while Cheese at index 3 keeps its applied state. The == true comparison counts a
        // null isSelected as false.
        assertEquals(listOf(false, true), menuController.menu.menuCategories!![1]!!.filters!!.let { f -> listOf(f[0]!!.isSelected == true, f[3]!!.isSelected == true) })
    }

    @Test
    fun aProductGroupListsByPriceWithTheCheapestChosen() {
        openMenu()
        val sides = page(2)
        // The wing sizes are folded into one menu row.
        assertEquals(1, rows(sides).count { it == "Chicken wings" })
        tapRow(sides, "Chicken wings")
        val group = shown<ProductGroupFragment>()!!
        val list = group.requireView().findViewById<RecyclerView>(R.id.rvProductGroups)
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1000, list.measuredHeight)
        // 9.00 before 12.00, as numbers, and the first one chosen.
        assertEquals(listOf("Chicken wings 6" to true, "Chicken wings 12" to false), (0 until list.childCount).map { list.getChildAt(it) }
            .map { it.findViewById<TextView>(R.id.groupProductName).text.toString() to it.findViewById<CheckBox>(R.id.checkbox).isChecked })
        val add = group.requireView().findViewById<Button>(R.id.btnAdd)
        // The button reads plain "Add", with no price.
        assertEquals("Add", add.text.toString())
        add.performClick()
        waitFor { barTotal() == "Total: 9.00" }
        // The cheapest size, chosen by default, is the one in the basket.
        assertEquals("wings-6", basket.basketProducts!![0]!!.product!!.id)
    }

    @Test
    fun addingAProductWithASwapOffersTheSwap() {
        openMenu()
        tapRow(page(3), "Cola 0.5 l")
        // The upsell dialog belongs to the page's child fragment manager, not the activity's.
        // single fails if no offer or more than one is shown.
        val offer = page(3).childFragmentManager.fragments.filterIsInstance<UpSellDialog>().single()
        assertEquals("Make it a big one?", offer.requireView().findViewById<TextView>(R.id.upSellTitle).text.toString())
        offer.requireView().findViewById<View>(R.id.getItButton).performClick()
        // Accepting puts the larger drink in the basket in place of the 0.5 l one, for 3.00.
        waitFor { barTotal() == "Total: 3.00" }
        assertEquals("cola-15", basket.basketProducts!![0]!!.product!!.id)
    }
}
