package com.quavebex.dominos.ui.main.checkout

import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.MenuEndpoints
import java.io.File
import com.google.android.material.switchmaterial.SwitchMaterial
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.auth.Consent
import com.quavebex.dominos.ui.main.dialog.ConfirmDialog
import com.quavebex.dominos.ui.main.dialog.GenericBottomSheetDialog
import com.quavebex.dominos.ui.main.menu.MenuFlow
import com.quavebex.dominos.ui.main.product.ProductDetailFragment
import com.quavebex.dominos.ui.main.tracker.TrackerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The checkout sheet, opened from the menu's basket bar, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class CheckoutTest : MenuFlow() {
    /**
     * Passed to openMenu in every test and also set as the profile's contact phone in the two
     * carry-out tests.
     */
    private val phone = "6912345678"

    private fun CheckoutFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    private fun CheckoutFragment.rows(listId: Int = R.id.basketList): List<View> {
        val list = requireView().findViewById<RecyclerView>(listId)
        // Measuring and laying out by hand makes the list create child views for its rows; the
        // 4000 px AT_MOST height leaves room for the few rows these tests use.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1000, list.measuredHeight)
        // The list is never scrolled, so its children come in adapter order.
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** Each line as "title × quantity price". */
    private fun CheckoutFragment.lines() = rows().map { row ->
        fun t(id: Int) = row.findViewById<TextView>(id).text.toString()
        "${t(R.id.title)} × ${t(R.id.quantityLabel)} ${t(R.id.price)}"
    }

    /**
     * first throws when no row has this title, so a missing line fails the test at the lookup.
     */
    private fun CheckoutFragment.row(title: String) = rows().first { it.findViewById<TextView>(R.id.title).text == title }

    /**
     * Each child of the payment group is cast to RadioButton; the tests expect cash first and
     * credit card second.
     */
    private fun CheckoutFragment.paymentChoices() = requireView().findViewById<RadioGroup>(R.id.paymentMethodsLayout).let { group ->
        (0 until group.childCount).map { group.getChildAt(it) as RadioButton }
    }

    private fun CheckoutFragment.order() = click(requireView().findViewById(R.id.orderButton))

    /**
     * Null when no confirm dialog is shown.
     */
    private fun confirmText() = shown<ConfirmDialog>()?.requireView()?.findViewById<TextView>(R.id.messageText)?.text?.toString()

    /**
     * Reads the newest bottom sheet among the checkout's child fragments, where its messages are
     * opened; null when there is none.
     */
    private fun CheckoutFragment.sheetText() =
        childFragmentManager.fragments.filterIsInstance<GenericBottomSheetDialog>().lastOrNull()?.requireView()?.findViewById<TextView>(R.id.messageText)?.text?.toString()

    @Test
    fun theBasketListsItsLinesPricedByTheStandInAndTheirQuantitiesChange() {
        openMenu(phone)
        tapRow(page(1), "Margherita")
        // The margherita tap opens its product detail, and the pizza is added through that
        // screen's own basket button.
        click(shown<ProductDetailFragment>()!!.requireView().findViewById<View>(R.id.addBasketBar).findViewById(R.id.basketButton))
        tapRow(page(2), "Garlic bread")
        tapRow(page(2), "Cheese sticks")
        // 8.00 + 3.50 + 4.00 = 15.50; the bar shows it without the euro sign, the checkout with
        // it.
        waitFor { barTotal() == "Total: 15.50" }
        val checkout = openCheckout()
        assertEquals(listOf("Margherita × 1 8.00 €", "Garlic bread × 1 3.50 €", "Cheese sticks × 1 4.00 €"), checkout.lines())
        assertEquals("Total: 15.50 €", checkout.text(R.id.totalText))

        // Plus: the line goes up and the stand-in prices the basket again.
        click(checkout.row("Garlic bread").findViewById(R.id.plus))
        // A second garlic bread adds 3.50: 15.50 + 3.50 = 19.00, and its line shows 2 × 3.50 =
        // 7.00.
        waitFor { checkout.text(R.id.totalText) == "Total: 19.00 €" }
        assertEquals("Garlic bread × 2 7.00 €", checkout.lines()[1])
        // Minus above one lowers it; minus on the last one takes the line out.
        click(checkout.row("Garlic bread").findViewById(R.id.minus))
        // Back to one garlic bread, so the total returns to 15.50.
        waitFor { checkout.text(R.id.totalText) == "Total: 15.50 €" }
        click(checkout.row("Cheese sticks").findViewById(R.id.minus))
        // Taking out the cheese sticks: 15.50 − 4.00 = 11.50.
        waitFor { checkout.text(R.id.totalText) == "Total: 11.50 €" }
        assertEquals(listOf("Margherita × 1 8.00 €", "Garlic bread × 1 3.50 €"), checkout.lines())
        // The basket itself lost the line, not only the list.
        assertEquals(listOf("margherita", "garlic-bread"), basket.basketProducts!!.map { it!!.product!!.id })

        // Only the pizza offers the party cut; ticking it puts it in the line's comments.
        assertEquals(listOf(View.VISIBLE, View.GONE), checkout.rows().map { it.findViewById<View>(R.id.partyCutCheckbox).visibility })
        click(checkout.row("Margherita").findViewById<CheckBox>(R.id.partyCutCheckbox))
        assertEquals("Party-Cut", basket.basketProducts!![0]!!.comments)
    }

    @Test
    fun aCashOrderIsPlacedOnTheStandInTheBasketEmptiedAndTheTrackerShowsIt() {
        openMenu(phone)
        tapRow(page(2), "Garlic bread")
        tapRow(page(2), "Cheese sticks")
        tapRow(page(3), "Cola 1.5 l")
        waitFor { barTotal() == "Total: 10.50" }
        val checkout = openCheckout()
        // Cash is chosen unless the customer picks another way.
        assertEquals(listOf("Cash" to true, "Credit card" to false), checkout.paymentChoices().map { it.text.toString() to it.isChecked })
        checkout.order()
        // Placing the order replaces the content of the navigation host with the tracker.
        waitFor { activity.supportFragmentManager.findFragmentById(R.id.navigation_host) is TrackerFragment }
        // single fails if more than one order was recorded.
        val order = backend.state.landing.orders.single()
        // 3.50 + 4.00 + 3.00 = 10.50; the delivery method reads D here, against C in the carry-out
        // test below.
        assertEquals(listOf(email, "10.50 €", "D", "12 Oak Street", "Cash"), listOf(order.email, order.total, order.deliveryMethod, order.address, order.paymentMethod))
        assertEquals(listOf("Garlic bread" to 1, "Cheese sticks" to 1, "Cola 1.5 l" to 1), order.items.map { it.name to it.quantity })
        assertTrue(basket.basketProducts!!.isEmpty())
        // The checkout may still be in the fragment list, so only one that is still added fails
        // this check.
        assertNull(shown<CheckoutFragment>()?.takeIf { it.isAdded })
        val tracker = activity.supportFragmentManager.findFragmentById(R.id.navigation_host) as TrackerFragment
        // The tracker's total arrives after the tracker is shown, hence the wait.
        waitFor { tracker.requireView().findViewById<TextView>(R.id.totalText).text.toString() == "Total: 10.50 €" }
        assertEquals("We have received your order.", tracker.requireView().findViewById<TextView>(R.id.statusTitle).text.toString())
    }

    @Test
    fun anOrderUnderTheMinimumTotalAsksForMoreAndACardPaymentIsDeclinedWithItsMessage() {
        openMenu(phone)
        tapRow(page(2), "Garlic bread")
        tapRow(page(3), "Cola 1.5 l")
        // 3.50 + 3.00 = 6.50, under the minimum named in the message below.
        waitFor { barTotal() == "Total: 6.50" }
        val checkout = openCheckout()
        checkout.order()
        // Ordering under the minimum opens a bottom sheet in the checkout instead of placing the
        // order.
        assertEquals("The minimum order total is 8.0 € (9.99 € when paying by card)", checkout.sheetText())

        click(checkout.row("Garlic bread").findViewById(R.id.plus))
        // 6.50 + 3.50 = 10.00, above both the 8.0 minimum and the 9.99 asked for card payments.
        waitFor { checkout.text(R.id.totalText) == "Total: 10.00 €" }
        click(checkout.paymentChoices()[1])
        // Picking the second radio button stores CREDIT_CARD on the basket at once.
        assertEquals("CREDIT_CARD", basket.paymentMethod)
        checkout.order()
        assertEquals("Your card payment was declined. Please choose another way to pay.", confirmText())
        assertTrue(backend.received.none { it.path == "basket/checkout" })
        assertTrue(backend.state.landing.orders.isEmpty())
    }

    @Test
    fun swappingToCarryOutReloadsTheMenuForItAndTheOrderIsCollected() {
        openMenu(phone)
        // A collected order is called about on the profile's phone.
        backend.state.user(email)!!.contactPhone = phone
        tapRow(page(2), "Garlic bread")
        tapRow(page(2), "Cheese sticks")
        tapRow(page(3), "Cola 1.5 l")
        waitFor { barTotal() == "Total: 10.50" }
        val checkout = openCheckout()
        // The checkout's own pricing (which says how the order is had) brings the offer.
        waitFor { checkout.requireView().findViewById<View>(R.id.swapSection).visibility == View.VISIBLE }
        assertEquals(listOf("Collect it from the store instead", "12 Market Street"), listOf(checkout.text(R.id.swapTitle), checkout.text(R.id.storeAddressText)))

        click(checkout.requireView().findViewById<SwitchMaterial>(R.id.swapSwitch))
        // The reload is recognised by the menu request carrying serviceType C.
        waitFor { backend.received.any { it.path == "menu" && it.query["serviceType"] == "C" } }
        // Ordering is allowed again once the basket is priced for carry-out.
        waitFor { checkout.text(R.id.swapTitle) == "Have it delivered instead" && checkout.requireView().findViewById<View>(R.id.orderButton).isEnabled }
        // After the swap the menu controller reports take-away.
        assertTrue(menuController.isTakeAway())
        checkout.order()
        waitFor { backend.state.landing.orders.isNotEmpty() }
        // The collected order has method C and no address.
        assertEquals(listOf("C", null), backend.state.landing.orders.single().let { listOf(it.deliveryMethod, it.address) })
    }

    @Test
    fun theChosenWayToPayIsKeptWhenTheMenuOfTheOtherServiceTypeComesWithPaymentRules() {
        // The usual menu file is kept so that finally can put it back.
        val plain = MenuEndpoints.dataFile
        MenuEndpoints.dataFile = File.createTempFile("menu", ".json").apply {
            deleteOnExit()
            // Text replacement inserts paymentMethods, with cash and credit card both allowed, at
            // the start of the menu's rules object.
            writeText(plain.readText().replace("\"rules\": {", "\"rules\": { \"paymentMethods\": { \"cash\": true, \"creditCard\": true },"))
        }
        try {
            openMenu(phone)
            backend.state.user(email)!!.contactPhone = phone
            tapRow(page(2), "Garlic bread")
            waitFor { barTotal() == "Total: 3.50" }
            val checkout = openCheckout()
            waitFor { checkout.requireView().findViewById<View>(R.id.swapSection).visibility == View.VISIBLE }
            // The card is picked before the swap, so the checks below show whether the reloaded
            // menu's rules reset the choice.
            click(checkout.paymentChoices()[1])
            click(checkout.requireView().findViewById<SwitchMaterial>(R.id.swapSwitch))
            waitFor { checkout.text(R.id.swapTitle) == "Have it delivered instead" && checkout.requireView().findViewById<View>(R.id.orderButton).isEnabled }
            // The card choice survives the reload instead of falling back to cash, which is ticked
            // by default.
            assertEquals(listOf("Cash" to false, "Credit card" to true), checkout.paymentChoices().map { it.text.toString() to it.isChecked })
            assertEquals("CREDIT_CARD", basket.paymentMethod)
        } finally {
            // Restored even when an assertion above fails, so other tests read the usual menu.
            MenuEndpoints.dataFile = plain
        }
    }

    @Test
    fun theCheckoutCaseConsentsAreListedAndUntickingARequiredOneAsksToConfirm() {
        openMenu(phone)
        tapRow(page(2), "Garlic bread")
        waitFor { barTotal() == "Total: 3.50" }
        // Set after the menu opens and before the checkout, which asks for the consents of case
        // checkout when it opens.
        backend.state.consents["checkout"] = listOf(
            Consent("order_terms", required = true, description = "I accept the terms of sale.", confirmation = "The order needs the terms of sale.")
        )
        val checkout = openCheckout()
        // The consent list is laid out with the same helper as the basket list, so its rows exist
        // to be read.
        waitFor { checkout.rows(R.id.consentList).isNotEmpty() }
        assertTrue(backend.received.any { it.path == "auth/consent" && it.query["case"] == "checkout" })
        fun box() = checkout.rows(R.id.consentList).single().findViewById<CheckBox>(R.id.checkbox)
        // The box starts unticked, labelled with the consent's description.
        assertEquals("I accept the terms of sale." to false, box().text.toString() to box().isChecked)

        // Ticking it asks nothing; unticking the required one opens its confirmation.
        click(box())
        assertNull(checkout.sheetText())
        click(box())
        // The confirmation text comes from the consent's confirmation field.
        assertEquals("The order needs the terms of sale.", checkout.sheetText())
        // The first button ticks it again.
        click(checkout.childFragmentManager.fragments.filterIsInstance<GenericBottomSheetDialog>().last().requireView().findViewById(R.id.leftButton))
        // The box is looked up again, since box() lays out the list anew each time.
        assertTrue(box().isChecked)
    }
}
