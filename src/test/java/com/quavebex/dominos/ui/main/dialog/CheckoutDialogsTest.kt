package com.quavebex.dominos.ui.main.dialog

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputLayout
import com.quavebex.dominos.R
import com.quavebex.dominos.ui.main.checkout.CheckoutFragment
import com.quavebex.dominos.ui.main.menu.MenuFlow
import com.quavebex.dominos.ui.main.tracker.TrackerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The check-out offer (J33) and the phone asked for before ordering (J34), from the checkout's order button. */
@RunWith(RobolectricTestRunner::class)
class CheckoutDialogsTest : MenuFlow() {

    private fun androidx.fragment.app.Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    private fun CheckoutFragment.order() = click(requireView().findViewById(R.id.orderButton))

    private fun placedOrder() = waitFor { activity.supportFragmentManager.findFragmentById(R.id.navigation_host) is TrackerFragment }

    @Test
    fun theCheckOutOfferAcceptedAddsItsProductsAndAppliesItsCoupon() {
        openMenu("6912345678")
        tapRow(page(2), "Garlic bread")
        tapRow(page(4), "Vegan salad")
        waitFor { barTotal() == "Total: 9.50" }
        val checkout = openCheckout()
        checkout.order()
        waitFor { checkout.childFragmentManager.fragments.any { it is UpSellCheckoutDialog } }
        val offer = checkout.childFragmentManager.fragments.filterIsInstance<UpSellCheckoutDialog>().single()
        assertEquals("Something to drink?", offer.text(R.id.titleText))
        val products = offer.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals("Cola 1.5 l", products.getChildAt(0).findViewById<TextView>(R.id.upSellProductName).text.toString())
        // The quantity does not go below one; plus has no limit.
        listOf(R.id.minus, R.id.plus, R.id.plus, R.id.minus).forEach { click(offer.requireView().findViewById<View>(it)) }
        assertEquals("2", offer.text(R.id.quantityLabel))
        click(offer.requireView().findViewById(R.id.getItButton))

        // The coupon is on the basket and the stand-in prices the colas with it: (9.50 + 2 × 3.00) less 10%.
        waitFor { checkout.text(R.id.totalText) == "Total: 13.95 €" }
        assertEquals(listOf("DRINKS10"), basket.coupons)
        val rows = checkout.requireView().findViewById<RecyclerView>(R.id.basketList).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }
        assertTrue(rows.any { it.findViewById<TextView>(R.id.title)?.text == "Cola 1.5 l" })
        assertFalse(offer.isAdded)
        // Ordering again makes no second offer: the order is placed with the colas.
        checkout.order()
        placedOrder()
        val order = backend.state.landing.orders.single()
        assertEquals(listOf("Garlic bread" to 1, "Vegan salad" to 1, "Cola 1.5 l" to 2), order.items.map { it.name to it.quantity })
        assertEquals("13.95 €", order.total)
    }

    @Test
    fun aCarryOutOrderWithoutAPhoneAsksForOneAndSavesItOnTheProfile() {
        // The account has a name but no phone (the first account of an e-mail is the one signed in).
        backend.state.addUser(email, "secret", firstName = "Ann").lastName = "Lee"
        openMenu()
        // No pizza and a big cola already: no check-out offer fits this basket.
        tapRow(page(3), "Cola 1.5 l")
        tapRow(page(4), "Vegan salad")
        waitFor { barTotal() == "Total: 9.00" }
        val checkout = openCheckout()
        waitFor { checkout.requireView().findViewById<View>(R.id.swapSection).visibility == View.VISIBLE }
        click(checkout.requireView().findViewById<SwitchMaterial>(R.id.swapSwitch))
        checkout.order()
        waitFor { shown<UpdateProfilePhoneDialog>() != null }
        val dialog = shown<UpdateProfilePhoneDialog>()!!
        val phone = dialog.requireView().findViewById<TextInputLayout>(R.id.phoneInput)
        val accept = dialog.requireView().findViewById<View>(R.id.acceptButton)
        // A number that is not a phone number keeps the button off and says why.
        phone.editText!!.setText("12")
        waitFor { phone.error == "Please enter a valid mobile number." }
        assertFalse(accept.isEnabled)
        phone.editText!!.setText("6912345678")
        waitFor { accept.isEnabled }
        click(accept)

        // The profile update reaches the stand-in, which saves the phone; then the order goes on.
        waitFor { synchronized(backend.state) { backend.state.user(email)!!.contactPhone } == "6912345678" }
        placedOrder()
        assertEquals("C", backend.state.landing.orders.single().deliveryMethod)
    }
}
