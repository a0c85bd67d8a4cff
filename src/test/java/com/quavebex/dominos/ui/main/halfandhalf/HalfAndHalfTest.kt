package com.quavebex.dominos.ui.main.halfandhalf

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavebex.dominos.R
import com.quavebex.dominos.ui.main.dialog.GenericBottomSheetDialog
import com.quavebex.dominos.ui.main.menu.MenuFlow
import com.quavebex.dominos.ui.main.menu.products.ProductListFragment2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The half-and-half, opened from the menu's pizzas, and the product picker its halves are chosen in. */
@RunWith(RobolectricTestRunner::class)
class HalfAndHalfTest : MenuFlow() {

    private fun openHalfAndHalf(): View {
        openMenu()
        click(page(1).requireView().findViewById(R.id.halfSection))
        return shown<HalfAndHalfFragment>()!!.requireView()
    }

    private fun dough(sheet: View, name: String) {
        val list = sheet.findViewById<RecyclerView>(R.id.doughRecycler)
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1000, list.measuredHeight)
        click((0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.panName).text == name })
    }

    private fun text(sheet: View, half: Int, id: Int) = sheet.findViewById<View>(half).findViewById<TextView>(id).text.toString()

    private fun pick(sheet: View, half: Int, name: String) {
        click(sheet.findViewById<View>(half).findViewById(R.id.actionText))
        tapRow(shown<ProductListFragment2>()!!, name)
    }

    private fun price(sheet: View): String {
        waitFor { sheet.findViewById<View>(R.id.basketPriceContainer).visibility == View.VISIBLE }
        return sheet.findViewById<TextView>(R.id.basketPrice).text.toString()
    }

    @Test
    fun thePickerOffersThePizzasOfTheChosenDoughAndAnswersWithTheHalf() {
        val sheet = openHalfAndHalf()
        dough(sheet, "Thin")
        click(sheet.findViewById<View>(R.id.leftHalf).findViewById(R.id.actionText))
        val picker = shown<ProductListFragment2>()!!
        assertEquals("Pizzas", picker.requireView().findViewById<TextView>(R.id.titleView).text.toString())
        // Only the Diavola comes in thin dough.
        assertEquals(listOf("Diavola"), rows(picker))
        tapRow(picker, "Diavola")
        assertNull(shown<ProductListFragment2>())
        assertEquals("Diavola", text(sheet, R.id.leftHalf, R.id.productName))
        assertEquals("Change", text(sheet, R.id.leftHalf, R.id.actionText))
        assertEquals("Choose", text(sheet, R.id.rightHalf, R.id.actionText))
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
        val dialog = shown<HalfAndHalfFragment>()!!.childFragmentManager.fragments.filterIsInstance<GenericBottomSheetDialog>().single()
        assertEquals("Replace?", dialog.requireView().findViewById<TextView>(R.id.titleText).text.toString())
        click(dialog.requireView().findViewById(R.id.leftButton))
        assertEquals("Choose", text(sheet, R.id.rightHalf, R.id.actionText))
        assertEquals("Change", text(sheet, R.id.leftHalf, R.id.actionText))

        dough(sheet, "Classic")
        pick(sheet, R.id.rightHalf, "Margherita")
        assertEquals("10.00 €", price(sheet))
        click(sheet.findViewById(R.id.addButton))
        waitFor { barTotal() == "Total: 10.00" }
        assertNull(shown<HalfAndHalfFragment>())
        assertEquals(listOf("diavola", "margherita"), basket.basketProducts!!.single()!!.products!!.map { it!!.id })
        assertTrue(backend.received.last { it.path == "basket/calculate" }.body.contains("\"selectedSpec\":{\"id\":\"margherita-m\""))
    }
}
