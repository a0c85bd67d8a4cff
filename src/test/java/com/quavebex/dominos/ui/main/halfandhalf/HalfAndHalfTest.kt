/*
 * Drives the half-and-half screen through the shared menu flow, reached two ways: from the pizzas
 * page's half section, and from a deal's first pizza step, whose product picker lists a half entry
 * first. The private helpers lay a RecyclerView out by hand so its rows exist, fill a half through
 * the product picker, tap a dough row by its pan name, and read the basket price once its
 * container shows. One test checks that the result fills the deal's step and leaves the basket
 * empty. The other checks the price, the replace prompt on a dough that does not fit, editing a
 * half's toppings, and the basket and pricing request that result.
 */
package com.quavebex.dominos.ui.main.halfandhalf

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavebex.dominos.R
import com.quavebex.dominos.ui.main.deals.ComboDealFragment
import com.quavebex.dominos.ui.main.deals.group.ComboGroupFragment
import com.quavebex.dominos.ui.main.dialog.GenericBottomSheetDialog
import com.quavebex.dominos.ui.main.menu.MenuFlow
import com.quavebex.dominos.ui.main.menu.products.ProductPickerFragment
import com.quavebex.dominos.ui.main.product.ProductDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The half-and-half, opened from the menu's pizzas or a deal's pizza step, and the product picker it is chosen in. */
@RunWith(RobolectricTestRunner::class)
class HalfAndHalfTest : MenuFlow() {

    /**
     * Returns the root view of the half-and-half opened from the pizzas page (pager position 1);
     * the non-null assertion fails the test if tapping the half section showed no such fragment.
     */
    private fun openHalfAndHalf(): View {
        openMenu()
        click(page(1).requireView().findViewById(R.id.halfSection))
        return shown<HalfAndHalfFragment>()!!.requireView()
    }

    private fun rowsOf(list: RecyclerView): List<View> {
        // Measures with an exact width of 1000 and at most 4000 high, then lays out at the
        // measured height, so the adapter binds its rows; without this pass childCount is zero and
        // every lookup below finds nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1000, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Taps the first laid-out dough row whose pan name equals name; first throws
     * NoSuchElementException when none matches.
     */
    private fun dough(sheet: View, name: String) =
        click(rowsOf(sheet.findViewById(R.id.doughRecycler)).first { it.findViewById<TextView>(R.id.panName).text == name })

    /**
     * half is the id of the leftHalf or rightHalf container, so the same child ids resolve inside
     * each half separately.
     */
    private fun text(sheet: View, half: Int, id: Int) = sheet.findViewById<View>(half).findViewById<TextView>(id).text.toString()

    /**
     * Opens the product picker from the half's action text and taps the named product there; the
     * half then shows it, as the first test asserts right after.
     */
    private fun pick(sheet: View, half: Int, name: String) {
        click(sheet.findViewById<View>(half).findViewById(R.id.actionText))
        tapRow(shown<ProductPickerFragment>()!!, name)
    }

    private fun price(sheet: View): String {
        // The price is only read once its container is visible, so the wait keeps the read from
        // getting an empty or earlier price.
        waitFor { sheet.findViewById<View>(R.id.basketPriceContainer).visibility == View.VISIBLE }
        return sheet.findViewById<TextView>(R.id.basketPrice).text.toString()
    }

    @Test
    fun aDealsPizzaPickerOffersAHalfAndHalfThatFillsTheStep() {
        openMenu()
        tapRow(page(0), "Weekend deals")
        tapRow(shown<ComboGroupFragment>()!!, "Party box")
        val steps = shown<ComboDealFragment>()!!.requireView().findViewById<RecyclerView>(R.id.stepsRecyclerView)
        // Tapping the first step row opens the product picker titled for that step.
        click(rowsOf(steps)[0])
        val picker = shown<ProductPickerFragment>()!!
        assertEquals("Pizza 1", picker.requireView().findViewById<TextView>(R.id.titleView).text.toString())
        // The half entry comes first; choosing it opens the half-and-half for this step.
        assertEquals(listOf("Half and half", "Margherita", "Diavola"), rows(picker))
        tapRow(picker, "Half and half")
        // Choosing the half entry closes the picker, so no picker fragment is left in the
        // activity's manager.
        assertNull(shown<ProductPickerFragment>())
        val sheet = shown<HalfAndHalfFragment>()!!.requireView()
        pick(sheet, R.id.leftHalf, "Diavola")
        assertEquals("Diavola", text(sheet, R.id.leftHalf, R.id.productName))
        pick(sheet, R.id.rightHalf, "Margherita")
        assertEquals("10.00 €", price(sheet))
        click(sheet.findViewById(R.id.addButton))
        // It fills the deal's step, not the basket.
        assertEquals("Diavola / Margherita", rowsOf(steps)[0].findViewById<TextView>(R.id.stepProduct).text.toString())
        assertEquals(0, basket.basketProducts!!.size)
    }

    @Test
    fun aHalfAndHalfIsPricedAsksBeforeReplacingAHalfAndGoesIntoTheBasket() {
        val sheet = openHalfAndHalf()
        pick(sheet, R.id.leftHalf, "Diavola")
        pick(sheet, R.id.rightHalf, "Margherita")
        // The stand-in prices it at the dearer half.
        assertEquals("10.00 €", price(sheet))

        // Thin dough does not fit the Margherita half: asked first, yes clears that half.
        dough(sheet, "Thin")
        // The replace prompt is a child of the half-and-half fragment, found through its child
        // fragment manager; single fails on zero or several prompts.
        val dialog = shown<HalfAndHalfFragment>()!!.childFragmentManager.fragments.filterIsInstance<GenericBottomSheetDialog>().single()
        assertEquals("Replace?", dialog.requireView().findViewById<TextView>(R.id.titleText).text.toString())
        // The left button accepts: afterwards the right half is empty (its action reads Choose and
        // its product card is gone) while the left keeps Diavola.
        click(dialog.requireView().findViewById(R.id.leftButton))
        assertEquals("Choose", text(sheet, R.id.rightHalf, R.id.actionText))
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.rightHalf).findViewById<View>(R.id.productCard).visibility)
        assertEquals("Change", text(sheet, R.id.leftHalf, R.id.actionText))

        // Back to classic dough so Margherita fits again before it is picked once more.
        dough(sheet, "Classic")
        pick(sheet, R.id.rightHalf, "Margherita")
        assertEquals("10.00 €", price(sheet))
        // Customising a half opens the product sheet in edit mode; its save updates that half.
        click(sheet.findViewById<View>(R.id.leftHalf).findViewById(R.id.changeButton))
        val detail = shown<ProductDetailFragment>()!!.requireView()
        // Ticks the Ham topping of the left half; each checkbox's own text is its label.
        click(rowsOf(detail.findViewById(R.id.toppingsRecycler)).map { it.findViewById<CheckBox>(R.id.toppingCheck) }.first { it.text == "Ham" })
        // The save is in the edit bar, which this sheet shows in edit mode instead of its usual
        // basket bar.
        click(detail.findViewById<View>(R.id.editBasketBar).findViewById(R.id.basketButton))
        click(sheet.findViewById(R.id.addButton))
        // Adding closes the half-and-half and the menu's bar total becomes 10.00 once repriced.
        waitFor { barTotal() == "Total: 10.00" }
        assertNull(shown<HalfAndHalfFragment>())
        val halves = basket.basketProducts!!.single()!!.products!!
        assertEquals(listOf("diavola", "margherita"), halves.map { it!!.id })
        // Ham joins the left half's cheese and pepper; compared as a set so the toppings' order
        // does not matter.
        assertEquals(setOf("t-cheese", "t-pepper", "t-ham"), halves[0]!!.productToppings!!.map { it!!.id }.toSet())
        // The last pricing request must carry the Margherita's selected spec id, checked as a
        // plain substring of the JSON body.
        assertTrue(backend.received.last { it.path == "basket/calculate" }.body.contains("\"selectedSpec\":{\"id\":\"margherita-m\""))
    }
}
