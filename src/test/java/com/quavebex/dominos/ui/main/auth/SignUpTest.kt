/*
 * Runs the sign-up form reached from the sign-in sheet's third social button, through its field
 * checks and the date and country pickers, to the consent screen and account creation. openSignUp
 * waits until the consent loader hides; fill types every field and pauses for debounce; submit
 * taps until the progress layout shows, then returns the consent fragment from the form's child
 * manager. pickCountry drives the country code picker's search and returns the rows it found. The
 * last test uses backend.received and backend.state to show that no sign-up request goes out until
 * the required consents and the referral rule hold.
 */
package com.quavebex.dominos.ui.main.auth

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavebex.dominos.R
import com.quavebex.dominos.ui.main.auth.signUp.SignUpFragment
import com.quavebex.dominos.ui.main.auth.signUp.consent.SignUpConsentFragment
import com.quavebex.dominos.ui.main.auth.signUp.verification.VerificationFragment
import com.quavebex.dominos.ui.main.profile.details.countryCode.CountryCodeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** J6, J45 and J7 from the sign-in's "create an account". */
@RunWith(RobolectricTestRunner::class)
class SignUpTest : AuthFlowTest() {

    private fun openSignUp(): SignUpFragment {
        openSignIn().tap(R.id.thirdSocialButton)
        // The form is taken as ready once its consent loader has hidden.
        return shown<SignUpFragment>().also { form -> waitFor { form.v<View>(R.id.consentLoader).visibility == View.GONE } }
    }

    /** Searches the country code picker for query and picks the first country found; the countries found. */
    private fun SignUpFragment.pickCountry(query: String): List<String> {
        // The query goes into the picker's search bar; the picker is looked up in the activity's
        // manager.
        tap(R.id.countryCode)
        val picker = shown<CountryCodeFragment>()
        picker.v<EditText>(R.id.countrySearchBar).setText(query)
        val list = picker.v<RecyclerView>(R.id.listCountry)
        // A real-time sleep for the search debounce; fewer than 50 rows is then taken as the
        // filter having applied.
        Thread.sleep(600)
        waitFor { list.adapter!!.itemCount < 50 }
        val found = (0 until list.adapter!!.itemCount).map { list.row(it).text.toString() }
        // Picking the first row closes the picker; the wait makes sure it is gone before the next
        // step.
        list.row(0).performClick()
        waitFor { this@SignUpTest.activity.supportFragmentManager.fragments.none { it is CountryCodeFragment } }
        return found
    }

    /**
     * Each row's item view is the TextView itself.
     */
    private fun RecyclerView.row(position: Int): TextView {
        waitFor { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView as TextView
    }

    /**
     * The defaults are valid: a 10-digit mobile and a complex password confirmed the same; a null
     * confirm leaves that field untouched.
     */
    private fun SignUpFragment.fill(mobile: String = "6912345678", password: String = "Abcdefg1", confirm: String? = password) {
        type(R.id.firstNameInput, "Ann")
        type(R.id.lastNameInput, "Lee")
        type(R.id.emailInput, "ann@example.com")
        type(R.id.mobileInput, mobile)
        type(R.id.passwordInput, password)
        confirm?.let { type(R.id.passwordVerifyInput, it) }
        pause()
    }

    /** Submits the form once its fields' checks have settled: the consents open. */
    private fun SignUpFragment.submit(): SignUpConsentFragment {
        // The tap sits inside the wait, since a tap before the field checks have settled may not
        // submit; each tap pauses first.
        waitFor {
            tap(R.id.signUpAction)
            v<View>(R.id.progressLayout).visibility == View.VISIBLE
        }
        return shown(childFragmentManager)
    }

    @Test
    fun eachFieldShowsItsStateAndAValidFormOpensTheConsents() {
        val form = openSignUp()
        // Submitting the empty form shows the errors of the blank fields.
        form.tap(R.id.signUpAction)
        // Submitting shows the errors of the fields left blank.
        waitFor { form.error(R.id.mobileInput) != null }
        val invalid = form.getString(R.string.error_field_invalid)
        assertEquals(invalid, form.error(R.id.firstNameInput))
        assertEquals(invalid, form.error(R.id.emailInput))
        assertEquals(form.getString(R.string.error_mobile_invalid), form.error(R.id.mobileInput))

        // An invalid 5-digit mobile, a password with no uppercase or digit, and a confirmation one
        // letter off.
        form.fill(mobile = "12345", password = "abcdefgh", confirm = "abcdefgx")
        waitFor { form.error(R.id.firstNameInput) == null }
        assertEquals(form.getString(R.string.error_mobile_invalid), form.error(R.id.mobileInput))
        assertTrue(form.v<TextView>(R.id.passwordError).marked())
        assertFalse(form.v<TextView>(R.id.lowercaseLabel).marked())
        assertFalse(form.v<TextView>(R.id.passwordMatchLabel).marked())
        // Changing the password from "abcdefgh" to "Abc1" swaps the marks on these two labels.
        form.type(R.id.passwordInput, "Abc1")
        pause()
        assertFalse(form.v<TextView>(R.id.passwordError).marked())
        assertTrue(form.v<TextView>(R.id.lowercaseLabel).marked())

        form.v<View>(R.id.birthDateInput).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // The month is counted from zero, so 2 is March, shown as 05/03/1990 with the day first.
        picker.updateDate(1990, 2, 5)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        pause()
        assertEquals("05/03/1990", form.v<EditText>(R.id.birthDateInput).text.toString())

        form.pickCountry("cyprus")
        assertTrue(form.v<TextView>(R.id.selectedCountryCode).text.contains("+357"))

        // Filling again with the defaults makes the passwords match, so the match label is marked.
        form.fill()
        assertTrue(form.v<TextView>(R.id.passwordMatchLabel).marked())
        form.submit()
        // Submitting hides the form's scroll view while the consents open.
        assertEquals(View.GONE, form.v<View>(R.id.scrollView).visibility)
    }

    @Test
    fun aConfirmationTypedBeforeThePasswordLetsTheFirstTapSubmit() {
        val form = openSignUp()
        // Typing the confirmation before the password must still let the first tap submit.
        form.type(R.id.passwordVerifyInput, "Abcdefg1")
        pause()
        form.fill(confirm = null)
        form.tap(R.id.signUpAction)
        assertEquals(View.VISIBLE, form.v<View>(R.id.progressLayout).visibility)
    }

    @Test
    fun theCountryCodePickerFindsByNameCodeOrCountry() {
        val form = openSignUp()
        // The form starts on +30; searches match by code, by a name's start or part, and the pick
        // changes the shown code.
        assertTrue(form.v<TextView>(R.id.selectedCountryCode).text.contains("+30"))
        assertTrue(form.pickCountry("+44").any { it.contains("UNITED KINGDOM") })
        assertTrue(form.v<TextView>(R.id.selectedCountryCode).text.contains("+44"))
        assertTrue(form.pickCountry("cy").single().contains("+357"))
        assertTrue(form.pickCountry("swed").single().contains("SWEDEN"))
        assertTrue(form.v<TextView>(R.id.selectedCountryCode).text.contains("+46"))
    }

    @Test
    fun everyRequiredConsentAndTheReferralRuleComeBeforeTheAccountIsCreated() {
        val form = openSignUp()
        form.fill()
        val consent = form.submit()
        val options = consent.v<RecyclerView>(R.id.rvOptions)
        // Going on with nothing ticked sends no request and shows the first option's error text.
        consent.tap(R.id.continueBtn)
        pause()
        assertTrue(backend.received.none { it.path == "auth/sign-up" })
        assertEquals(View.VISIBLE, options.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.errorText).visibility)

        options.option(0).performClick()
        options.option(1).performClick()
        // A whole 12-character referral code ticks the loyalty option, the third one, by itself.
        consent.type(R.id.refCodeInput, "ABCDEF123456")
        // A whole referral code ticks the loyalty consent, which it then needs.
        waitFor { (options.option(2) as android.widget.CheckBox).isChecked }
        // Unticking loyalty while the code is there blocks the request; ticking it again lets it
        // through.
        options.option(2).performClick()
        consent.tap(R.id.continueBtn)
        pause()
        assertTrue(backend.received.none { it.path == "auth/sign-up" })
        options.option(2).performClick()
        consent.tap(R.id.continueBtn)

        // The new account waits on the verification screen: unverified, with the default +30 code,
        // and no login stored.
        shown<VerificationFragment>()
        val user = backend.state.user("ann@example.com")!!
        assertFalse(user.verified)
        assertEquals(mapOf("t_c" to true, "prv_data" to true, "info_loyalty" to true), user.consents)
        assertEquals("ABCDEF123456", user.referralCode)
        assertEquals("+30", user.countryCode)
        assertFalse(prefs.isLoggedIn())
    }
}
