package com.quavebex.dominos.ui.main.deals

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavebex.dominos.R
import com.quavebex.dominos.ui.main.menu.MenuFlow
import com.quavebex.dominos.ui.main.menu.products.ProductPickerFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A combo deal, opened from the menu's deals list against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ComboDealTest : MenuFlow() {

    @Test
    fun aDealsStepsAreFilledInOrderThroughThePickerPricedByTheStandInAndAdded() {
        openMenu()
        tapRow(page(0), "Pizza and drink")
        val view = shown<ComboDealFragment>()!!.requireView()
        val steps = view.findViewById<RecyclerView>(R.id.stepsRecyclerView)
        fun rows(): List<View> {
            // Measured and laid out by hand so the steps list creates child rows to read.
            steps.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
            steps.layout(0, 0, 1000, steps.measuredHeight)
            return (0 until steps.childCount).map { steps.getChildAt(it) }
        }
        fun texts(id: Int) = rows().map { it.findViewById<TextView>(id).text.toString() }
        assertEquals(listOf("Pizza", "Drink"), texts(R.id.stepTitle))
        assertEquals("One pizza and one cola.", view.findViewById<TextView>(R.id.tvTerms).text.toString())

        click(rows()[0])
        val pizzas = shown<ProductPickerFragment>()!!
        assertEquals(listOf("Margherita", "Diavola"), rows(pizzas))
        tapRow(pizzas, "Diavola")
        // The pizza fills its step and the picker moves on to the drink step.
        waitFor { shown<ProductPickerFragment>()?.let { it !== pizzas && it.isResumed } == true }
        tapRow(shown<ProductPickerFragment>()!!, "Cola 0.5 l")
        // The price badge appears once the filled deal has been priced.
        waitFor { view.findViewById<View>(R.id.priceBadge).visibility == View.VISIBLE }
        assertEquals(listOf("Diavola", "Cola 0.5 l"), texts(R.id.stepProduct))
        assertEquals("10.00 €", view.findViewById<TextView>(R.id.priceTv).text.toString())
        assertEquals(View.GONE, view.findViewById<View>(R.id.summary).visibility)
        // Priced on a basket of its own: the customer's basket is still empty.
        val priced = backend.received.last { it.path == "basket/calculate" }.body
        assertEquals(true, priced.contains("\"c-duo\"") && priced.contains("diavola-m") && priced.contains("cola-05-s"))
        // Pricing did not add the deal to the customer's basket.
        assertEquals(0, basket.comboObjects!!.size)

        click(view.findViewById(R.id.custom))
        // The basket holds diavola and cola-05, while the pricing body carried diavola-m and
        // cola-05-s.
        assertEquals(listOf("diavola", "cola-05"), basket.comboObjects!!.single()!!.products!!.map { it?.product?.id })
        // The bar shows the deal's 10.00 once it is in the basket.
        waitFor { barTotal().contains("10.00") }
    }
}
