package com.quavebex.dominos.ui.main.checkout

import android.view.View
import android.widget.Button
import android.widget.TextView
import app.navigation.ScreenNavigator
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.auth.SignInRequest
import com.quavebex.dominos.io.models.basket.Invoice
import com.quavebex.dominos.io.repositories.main.AuthRepository
import com.quavebex.dominos.ui.main.activity.MainActivity
import com.quavebex.dominos.ui.main.auth.AuthFlowTest
import com.quavebex.dominos.ui.main.checkoutUserInfo.CheckoutUserInfoFragment
import com.quavebex.dominos.ui.main.invoice.InvoiceFormFragment
import controller.UserController
import com.quavebex.dominos.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.quavebex.dominos.io.repositories.main.SignInRequest as SignIn

/** J35 and J36: the user-details and invoice forms, opened through the app's navigator for a signed-in user. */
@RunWith(RobolectricTestRunner::class)
class CheckoutScreensTest : AuthFlowTest() {
    private val email = "ann@example.com"
    private val invoices get() = backend.state.checkout.invoices[email].orEmpty()

    private var started = false

    private fun startSignedIn() {
        if (!started) {
            started = true
            if (backend.state.user(email) == null) backend.state.addUser(email, "secret")
            val auth = GlobalContext.get().get<AuthRepository>()
            finished(auth.liveDataPair().second) { auth.execute(RuntimeEnvironment.getApplication(), SignIn(SignInRequest(email, "secret"))) }
            prefs.setLogin("1")
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            activity = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        }
    }

    private fun openForm(invoice: Invoice? = null): InvoiceFormFragment {
        startSignedIn()
        GlobalContext.get().get<ScreenNavigator>().showInvoice(null, invoice)
        return shown()
    }

    private fun closed() = waitFor { activity.supportFragmentManager.fragments.none { it is InvoiceFormFragment } }

    private fun InvoiceFormFragment.fill(vat: String) {
        type(R.id.invoiceCompanyInput, "Oak Ltd")
        type(R.id.invoiceVatInput, vat)
        type(R.id.invoiceTaxInput, "Athens A")
        type(R.id.invoiceActivityInput, "Bakery")
        type(R.id.invoiceCityInput, "12 Oak Street")
        pause()
    }

    @Test
    fun theUsersDetailsAreFilledInAndSavedToTheProfile() {
        val user = backend.state.addUser(email, "secret", firstName = "Ann")
        startSignedIn()
        GlobalContext.get().get<ScreenNavigator>().showCheckoutUserInfo(null)
        val form = shown<CheckoutUserInfoFragment>()
        form.type(R.id.firstNameInput, "Ann")
        form.type(R.id.lastNameInput, "Smith")
        form.type(R.id.phoneInput, "69123")
        form.tap(R.id.saveButton)
        assertEquals("Please enter a valid mobile number.", form.error(R.id.phoneInput))
        form.type(R.id.phoneInput, "6912345678")
        form.tap(R.id.saveButton)
        waitFor { activity.supportFragmentManager.fragments.none { it is CheckoutUserInfoFragment } }
        assertEquals(listOf("Ann", "Smith", "6912345678"), listOf(user.firstName, user.lastName, user.contactPhone))
        waitFor { GlobalContext.get().get<UserController>().profileDetail?.contactPhone == "6912345678" }
    }

    @Test
    fun anInvoiceIsAddedEditedAndDeletedAndAVatOfTheWrongLengthIsRefused() {
        var form = openForm()
        assertEquals("Invoice details", form.v<TextView>(R.id.titleText).text)
        assertEquals(View.GONE, form.v<View>(R.id.deleteButton).visibility)
        form.fill(vat = "12345678")
        assertFalse(form.v<Button>(R.id.submitButton).isEnabled)
        assertEquals("Please enter a valid VAT number (9 digits).", form.error(R.id.invoiceVatInput))
        form.type(R.id.invoiceVatInput, "123456789")
        pause()
        assertTrue(form.v<Button>(R.id.submitButton).isEnabled)
        form.tap(R.id.submitButton)
        closed()
        assertEquals(listOf("Oak Ltd" to "123456789"), invoices.map { it.companyName to it.vat })

        form = openForm(invoices.single())
        assertEquals("Edit invoice details", form.v<TextView>(R.id.titleText).text)
        assertEquals("Save changes", form.v<Button>(R.id.submitButton).text)
        assertEquals("Delete invoice", form.v<Button>(R.id.deleteButton).text)
        form.type(R.id.invoiceCompanyInput, "Oak and Sons Ltd")
        form.tap(R.id.submitButton)
        closed()
        assertEquals(listOf("Oak and Sons Ltd"), invoices.map { it.companyName })
        assertEquals(listOf("POST", "PUT"), backend.received.filter { it.path == "invoices" }.map { it.method })

        form = openForm(invoices.single())
        form.tap(R.id.deleteButton)
        closed()
        assertTrue(invoices.isEmpty())
    }
}
