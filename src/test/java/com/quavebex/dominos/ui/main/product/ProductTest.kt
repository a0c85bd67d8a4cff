/*
 * Tests the product detail, size and deal-group screens, starting each from openMenu and a tapped
 * menu row, both inherited from MenuFlow. The detail checks follow the price shown on the add bar
 * after each click, then the basket contents and the last basket calculate request sent to the
 * backend. rowsOf lays a list out before reading it; lists are read again after clicks so the rows
 * shown reflect the latest state. The topping tests depend on a limit of three toppings, where
 * each extra unit of cheese counts as one more.
 */
package com.quavebex.dominos.ui.main.product

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.menu.ProductTopping
import com.quavebex.dominos.ui.main.deals.group.ComboGroupFragment
import com.quavebex.dominos.ui.main.dialog.GenericBottomSheetDialog
import com.quavebex.dominos.ui.main.menu.MenuFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The product, half-and-half and deal screens, opened from the menu against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ProductTest : MenuFlow() {

    /** The list's rows once laid out. */
    private fun rowsOf(list: RecyclerView): List<View> {
        // RecyclerView creates children only on layout, so without measure and layout the list has
        // no rows to read here.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1000, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun customisingAProductPricesItLiveAndAddsItToTheBasket() {
        openMenu()
        tapRow(page(1), "Margherita")
        val sheet = shown<ProductDetailFragment>()!!
        val view = sheet.requireView()
        val price = view.findViewById<View>(R.id.addBasketBar).findViewById<TextView>(R.id.basketPrice)
        // A function, so each call reads the rows again after a click has rebound them.
        fun toppings() = rowsOf(view.findViewById(R.id.toppingsRecycler))
        fun box(name: String) = toppings().map { it.findViewById<CheckBox>(R.id.toppingCheck) }.first { it.text == name }
        // The base price of 8.00 includes the default cheese, so cheese starts checked.
        assertEquals("8.00 €", price.text.toString())
        assertEquals(listOf(true, false, false), listOf("Cheese", "Ham", "Peppers").map { box(it).isChecked })
        assertEquals("Classic", rowsOf(view.findViewById(R.id.doughRecycler)).single().findViewById<TextView>(R.id.panName).text.toString())

        // The quantity control on the cheese row raises cheese by one unit.
        fun extraCheese() = click(toppings().first { it.findViewById<CheckBox>(R.id.toppingCheck).text == "Cheese" }.findViewById(R.id.toppingQuantity))

        // The inline extra adds ham at its own price and goes away.
        click(view.findViewById(R.id.inlineAddButton))
        // Ham costs 1.50, so the price goes from 8.00 to 9.50.
        assertEquals("9.50 €", price.text.toString())
        assertEquals(View.GONE, view.findViewById<View>(R.id.inlineAddContainer).visibility)
        click(box("Peppers"))
        // Peppers add 1.00, so 9.50 becomes 10.50, with cheese, ham and peppers making three
        // toppings.
        assertEquals("10.50 €", price.text.toString())
        // Extra cheese would be a fourth topping, past the maximum of three: refused, the price stays.
        extraCheese()
        // The refusal dialog is shown as a child of the product sheet.
        assertTrue(sheet.childFragmentManager.fragments.any { it is GenericBottomSheetDialog })
        assertEquals("10.50 €", price.text.toString())
        click(box("Ham"))
        // Removing ham takes off its 1.50, so 10.50 becomes 9.00.
        assertEquals("9.00 €", price.text.toString())
        // Only the step over the default quantity is charged, at the spec's topping price.
        extraCheese()
        // Cheese goes from 1 to 2; only the added unit is charged, so 9.00 becomes 10.00.
        assertEquals("10.00 €", price.text.toString())

        click(view.findViewById<View>(R.id.addBasketBar).findViewById(R.id.basketButton))
        waitFor { barTotal() == "Total: 10.00" }
        // The toppings are compared as a set, so their order does not matter. Quantities are the
        // strings "2.0" and "1.0", and ham is absent.
        assertEquals(setOf(ProductTopping("t-cheese", "2.0"), ProductTopping("t-pepper", "1.0")), basket.basketProducts!!.single()!!.simpleToppings!!.toSet())
        assertTrue(backend.received.last { it.path == "basket/calculate" }.body.contains("t-pepper"))
    }

    @Test
    fun anInlineExtraPastTheMaximumIsRefusedAndLeftOut() {
        openMenu()
        tapRow(page(1), "Margherita")
        val sheet = shown<ProductDetailFragment>()!!
        fun row(name: String) = rowsOf(sheet.requireView().findViewById(R.id.toppingsRecycler)).first { it.findViewById<CheckBox>(R.id.toppingCheck).text == name }
        click(row("Peppers").findViewById(R.id.toppingCheck))
        // Peppers bring the price to 9.00, and the second cheese brings it to 10.00.
        click(row("Cheese").findViewById(R.id.toppingQuantity))
        // Two cheese and peppers make three, the maximum: ham would be a fourth.
        click(sheet.requireView().findViewById(R.id.inlineAddButton))
        assertTrue(sheet.childFragmentManager.fragments.any { it is GenericBottomSheetDialog })
        // A refused ham is not checked.
        assertEquals(false, row("Ham").findViewById<CheckBox>(R.id.toppingCheck).isChecked)
        // 8.00 base plus 1.00 for peppers plus 1.00 for the extra cheese; the refused ham adds
        // nothing.
        assertEquals("10.00 €", sheet.requireView().findViewById<View>(R.id.addBasketBar).findViewById<TextView>(R.id.basketPrice).text.toString())
    }

    @Test
    fun choosingASizeSelectsPricesAndAddsItsSpec() {
        openMenu()
        tapRow(page(1), "Diavola")
        val view = shown<ProductDetailFragment>()!!.requireView()
        val price = view.findViewById<View>(R.id.addBasketBar).findViewById<TextView>(R.id.basketPrice)
        val sizes = rowsOf(view.findViewById(R.id.sizesRecycler))
        // Both Medium rows are listed, so rows are not merged by name; index 2 is Large.
        assertEquals(listOf("Medium", "Medium", "Large"), sizes.map { it.findViewById<TextView>(R.id.sizeName).text.toString() })
        assertEquals("10.00 €", price.text.toString())
        click(sizes[2])
        // Large is priced at 13.00, against 10.00 for the default size.
        assertEquals("13.00 €", price.text.toString())
        click(view.findViewById<View>(R.id.addBasketBar).findViewById(R.id.basketButton))
        waitFor { barTotal() == "Total: 13.00" }
        // The basket line carries the chosen size's id, diavola-l.
        assertEquals("diavola-l", basket.basketProducts!!.single()!!.id)
    }

    @Test
    fun aDealGroupListsItsDealsAndOpensTheChosenOne() {
        openMenu()
        tapRow(page(0), "Weekend deals")
        val deals = rowsOf(shown<ComboGroupFragment>()!!.requireView().findViewById(R.id.recyclerView))
        assertEquals(listOf("Party box"), deals.map { it.findViewById<TextView>(R.id.comboTitle).text.toString() })
        // Opening a deal from the group closes the group sheet; the last assertion checks that.
        click(deals[0])
        assertEquals("ComboDealFragment", activity.supportFragmentManager.fragments.last().javaClass.simpleName)
        assertTrue(shown<ComboGroupFragment>() == null)
    }
}
