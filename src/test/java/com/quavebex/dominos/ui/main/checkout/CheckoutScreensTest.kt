/*
 * Runs the checkout through the menu flow into the two forms it opens: the user-details form
 * raised when someone without a name orders, and the invoice form opened from the add button and
 * from each invoice row. The extension helpers find, fill and read views by id on whichever
 * fragment they are called on, and opened waits for a live sheet of one type, skipping any that is
 * being removed. Both tests start from the same basket built by checkout, then check the forms'
 * field errors, what the backend recorded and the exact order of the invoice requests.
 */
package com.quavebex.dominos.ui.main.checkout

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputLayout
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.basket.Invoice
import com.quavebex.dominos.ui.main.checkoutUserInfo.CheckoutUserInfoFragment
import com.quavebex.dominos.ui.main.invoice.InvoiceFormFragment
import com.quavebex.dominos.ui.main.menu.MenuFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J35 and J36: the user-details and invoice forms, opened from the checkout's own controls. */
@RunWith(RobolectricTestRunner::class)
class CheckoutScreensTest : MenuFlow() {
    /**
     * Copied to a list while holding backend.state's monitor, so callers get a snapshot rather
     * than the live list; empty when the e-mail has no invoices.
     */
    private val invoices get() = synchronized(backend.state) { backend.state.checkout.invoices[email].orEmpty().toList() }

    /**
     * The type T chosen by the caller, as in v<TextInputLayout>, decides the view class returned.
     */
    private fun <T : View> Fragment.v(id: Int): T = requireView().findViewById(id)

    private fun Fragment.type(id: Int, text: String) = v<TextInputLayout>(id).editText!!.setText(text)

    /**
     * Null when the layout shows no error.
     */
    private fun Fragment.error(id: Int): String? = v<TextInputLayout>(id).error?.toString()

    /** Lets the inputs' debounce (real time) pass. */
    private fun pause() {
        Thread.sleep(400)
        // After the sleep, idle runs what the debounce posted to the main thread, so the button
        // state and errors can be read.
        idle()
    }

    /** The sheet of type T that is open (not one closing). */
    private inline fun <reified T : Fragment> opened(): T {
        // A sheet being removed can still have a view, so it is excluded; otherwise a form closing
        // from an earlier step could be picked up.
        waitFor { activity.supportFragmentManager.fragments.any { it is T && it.view != null && !it.isRemoving } }
        return activity.supportFragmentManager.fragments.filterIsInstance<T>().first { it.view != null && !it.isRemoving }
    }

    /** A cola and a salad (no check-out offer fits) to the saved address, which has a phone. */
    private fun checkout(): CheckoutFragment {
        // Pages 3 and 4 of the menu hold the cola and the salad.
        openMenu("6912345678")
        tapRow(page(3), "Cola 1.5 l")
        tapRow(page(4), "Vegan salad")
        // Cola 3.00 plus salad 6.00 gives 9.00; the bar shows the total without the euro sign.
        waitFor { barTotal() == "Total: 9.00" }
        return openCheckout()
    }

    /**
     * Every child of the invoice list is cast to TextView, so a row of any other view class would
     * throw here.
     */
    private fun CheckoutFragment.invoiceRows() = v<LinearLayout>(R.id.invoiceList).children.map { it as TextView }.toList()

    private fun CheckoutFragment.invoiceTexts() = invoiceRows().map { it.text.toString() }

    @Test
    fun aUserWithoutANameGivesTheirDetailsWhenOrderingAndTheOrderIsPlaced() {
        // An account made through social sign-up has no name (the first account of an e-mail is the one signed in).
        val user = backend.state.addUser(email, "secret")
        val checkout = checkout()
        click(checkout.v(R.id.orderButton))
        val form = opened<CheckoutUserInfoFragment>()
        form.type(R.id.firstNameInput, "Ann")
        form.type(R.id.phoneInput, "6912345678")
        click(form.v(R.id.saveButton))
        // The last name was left empty, so saving is refused with an error on that field.
        assertEquals("Please fill in this field correctly.", form.error(R.id.lastNameInput))
        form.type(R.id.lastNameInput, "Smith")
        click(form.v(R.id.saveButton))
        // The order list is read under backend.state's monitor, as invoices does.
        waitFor { synchronized(backend.state) { backend.state.landing.orders.isNotEmpty() } }
        assertEquals(listOf("Ann", "Smith", "6912345678"), listOf(user.firstName, user.lastName, user.contactPhone))
        // The form closes once the order is placed.
        assertFalse(form.isAdded)
    }

    @Test
    fun theCheckoutListsTheInvoicesAndAddsEditsAndDeletesThemAndAVatOfTheWrongLengthIsRefused() {
        // Seeded before the checkout opens, so the first load of the list shows it as company and
        // VAT number.
        backend.state.checkout.invoices[email] = mutableListOf(Invoice("7", "987654321", "Athens B", "Elm Ltd", "Florist", "3 Elm Road"))
        val checkout = checkout()
        waitFor { checkout.invoiceTexts() == listOf("Elm Ltd · 987654321") }

        click(checkout.v(R.id.addInvoiceButton))
        var form = opened<InvoiceFormFragment>()
        assertEquals("Invoice details", form.v<TextView>(R.id.titleText).text)
        form.type(R.id.invoiceCompanyInput, "Oak Ltd")
        // Eight digits, one short of the nine the form asks for.
        form.type(R.id.invoiceVatInput, "12345678")
        form.type(R.id.invoiceTaxInput, "Athens A")
        form.type(R.id.invoiceActivityInput, "Bakery")
        form.type(R.id.invoiceCityInput, "12 Oak Street")
        // Validation runs only after the inputs' debounce, so the button and the error are checked
        // after the pause.
        pause()
        assertFalse(form.v<Button>(R.id.submitButton).isEnabled)
        assertEquals("Please enter a valid VAT number (9 digits).", form.error(R.id.invoiceVatInput))
        // Nine digits clear the error and let the form submit.
        form.type(R.id.invoiceVatInput, "123456789")
        pause()
        click(form.v(R.id.submitButton))
        waitFor { checkout.invoiceTexts() == listOf("Elm Ltd · 987654321", "Oak Ltd · 123456789") }

        // Row 1 is the invoice just added; tapping a row opens the form for editing it.
        click(checkout.invoiceRows()[1])
        form = opened()
        assertEquals("Edit invoice details", form.v<TextView>(R.id.titleText).text)
        form.type(R.id.invoiceCompanyInput, "Oak and Sons Ltd")
        pause()
        click(form.v(R.id.submitButton))
        waitFor { checkout.invoiceTexts() == listOf("Elm Ltd · 987654321", "Oak and Sons Ltd · 123456789") }

        click(checkout.invoiceRows()[0])
        // The form opened from row 0 holds the seeded invoice, so deleting removes that one.
        click(opened<InvoiceFormFragment>().v(R.id.deleteButton))
        waitFor { checkout.invoiceTexts() == listOf("Oak and Sons Ltd · 123456789") }
        assertEquals(listOf("Oak and Sons Ltd"), invoices.map { it.companyName })
        // The list is loaded when the checkout opens and again each time the form closes.
        waitFor { backend.received.toList().filter { it.path == "invoices" }.map { it.method } == listOf("GET", "POST", "GET", "PUT", "GET", "DELETE", "GET") }
    }
}
