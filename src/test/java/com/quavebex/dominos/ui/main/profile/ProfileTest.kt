/*
 * Tests the profile area: a user is added to the backend, the app starts from its splash screen,
 * the user signs in on the sheet, and the drawer opens the profile. openProfile runs that whole
 * sequence and must come first in each test. It clears the backend request log just before the
 * profile opens, so the later counts from requests(method) cover only the profile screen's calls
 * to the profile path. The tests then change the form and read three things: the backend user's
 * stored fields, the dialogs shown, and the activity after a language switch. Some steps wait for
 * the profile and consent repositories to settle, because each answer fills the form again.
 */
package com.quavebex.dominos.ui.main.profile

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.textfield.TextInputLayout
import app.navigation.ScreenNavigator
import com.quavebex.dominos.R
import com.quavebex.dominos.ui.main.auth.AuthFlowTest
import com.quavebex.dominos.ui.main.auth.signIn.SignInFragment
import com.quavebex.dominos.ui.main.dialog.ConfirmDialog
import com.quavebex.dominos.ui.main.profile.details.ProfileDetailsFragment
import com.quavebex.dominos.ui.main.activity.MainActivity
import com.quavebex.dominos.ui.splash.SplashActivity
import locale.LocaleHelper
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import com.quavebex.dominos.io.repositories.profile.consent.ProfileConsentRepository
import com.quavebex.dominos.io.repositories.profile.detail.ProfileDetailRepository
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import profile.ProfileTabsAdapter

/** J39-J44: the profile area, opened from the drawer after signing in through the sign-in sheet. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest : AuthFlowTest() {
    /**
     * Kept so the Greek test can read the activity through controller.get() after the restart
     * replaces it.
     */
    private lateinit var controller: ActivityController<MainActivity>

    /** Starts the app, signs ann in on the sign-in sheet and opens the profile from the drawer. */
    private fun openProfile(birthday: String? = null, sessionEnded: Boolean = false): ProfileDetailsFragment {
        // The birthday defaults to null, so the date picker can open unless a test passes a
        // birthday.
        backend.state.addUser("ann@example.com", "Secret#123", firstName = "Ann").apply {
            lastName = "Lee"; contactPhone = "6912345678"; countryCode = "+30"; this.birthday = birthday
        }
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // MainActivity is built from the intent the splash started, so it receives whatever the
        // splash passes on.
        controller = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
        activity = controller.get()
        // Logged out, the drawer's order item asks to sign in.
        activity.findViewById<View>(R.id.order).performClick()
        // shown() takes its type, SignInFragment, from the parameter of signInOnTheSheet.
        signInOnTheSheet(shown(), "Secret#123")
        // Waits for both the login flag and the sheet's removal, so the drawer is back before it
        // is used.
        waitFor { prefs.isLoggedIn() && activity.supportFragmentManager.fragments.none { it is SignInFragment } }
        // The landing loads the signed-in user's profile, then the coupons; the requests counted are the profile screen's.
        waitFor { backend.received.any { it.path == "profile/coupons" } }
        // Clearing here, after the landing's coupons request, leaves only the profile screen's
        // requests in the log.
        backend.received.clear()
        // Sessions end after sign-in, so the profile's first load meets an ended session.
        if (sessionEnded) backend.state.expireSessions()
        activity.findViewById<View>(R.id.authAction).performClick()
        // Set inside the wait's lambda so the last fragment found can be returned once the wait
        // ends.
        var found: ProfileDetailsFragment? = null
        waitFor {
            // The pages belong to the activity (the adapter is built with it).
            found = activity.supportFragmentManager.fragments.filterIsInstance<ProfileDetailsFragment>().firstOrNull()
            // An empty email field means the profile has not loaded yet.
            found?.view?.findViewById<TextView>(R.id.email)?.text?.isNotEmpty() == true
        }
        // The loyalty tab's join form loads the profile and consents too, and each answer fills the details again.
        settled(GlobalContext.get().get<ProfileDetailRepository>(), GlobalContext.get().get<ProfileConsentRepository>())
        return found!!
    }

    private fun signInOnTheSheet(sheet: SignInFragment, password: String) {
        sheet.type(R.id.userNameInput, "ann@example.com")
        sheet.type(R.id.passwordInput, password)
        // Waits until the sign-in button is enabled, so the tap comes after the typed fields have
        // been accepted.
        waitFor { sheet.v<View>(R.id.signInButton).isEnabled }
        sheet.tap(R.id.signInButton)
    }

    /**
     * Only the profile path counts, so auth or coupon requests using the same method are left out.
     */
    private fun requests(method: String) = backend.received.filter { it.method == method && it.path == "profile" }

    /** Confirms the dialog the app shows, giving its text. */
    private fun confirm(): String {
        val dialog = shown<ConfirmDialog>()
        return dialog.v<TextView>(R.id.messageText).text.toString().also {
            dialog.v<View>(R.id.positiveButton).performClick()
            // Idles so the action confirmed runs before the message is returned.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun drawerOpensTheProfileOnTheDetailsTabWithTheLoadedProfile() {
        val fragment = openProfile()
        val pager = activity.findViewById<ViewPager2>(R.id.viewPager)
        assertEquals(ProfileTabsAdapter.ConsentType.tabPosition(), pager.currentItem)
        // The profile pager holds seven tabs.
        assertEquals(7, pager.adapter!!.itemCount)
        assertEquals("ann@example.com", fragment.v<TextView>(R.id.email).text.toString())
        assertEquals("Ann", fragment.v<TextInputLayout>(R.id.firstNameInput).editText!!.text.toString())
        // The details tab and the loyalty tab's join form each load it.
        waitFor { requests("GET").size == 2 }
        assertTrue(requests("DELETE").isEmpty())
    }

    @Test
    fun afterTheServersSessionEndedTheDetailsLoadOnceSignedInAgain() {
        val fragment = openProfile(sessionEnded = true)
        fun input(id: Int) = fragment.v<TextInputLayout>(id).editText!!.text.toString()
        waitFor { input(R.id.firstNameInput) == "Ann" }
        assertEquals("Lee", input(R.id.lastNameInput))
        assertEquals("6912345678", input(R.id.mobileInput))
        // The ended session is renewed through auto sign-in, and the user stays logged in.
        assertTrue(backend.received.any { it.path == "auth/auto-sign-in" })
        assertTrue(prefs.isLoggedIn())
    }

    @Test
    fun detailsPasswordAndConsentsAreSavedAndWrongInputIsRefused() {
        val fragment = openProfile(birthday = "05/03/1990")
        val ann = backend.state.user("ann@example.com")!!
        val firstName = fragment.v<TextInputLayout>(R.id.firstNameInput).editText!!
        // The watcher count before any save is compared at the end of the test.
        val watchers = shadowOf(firstName).watchers.size
        // A phone of the wrong form keeps the form from being sent.
        fragment.type(R.id.mobileInput, "12ab")
        pause(); fragment.tap(R.id.save); pause()
        // The malformed phone keeps any PUT from being sent.
        assertTrue(requests("PUT").isEmpty())
        assertTrue(fragment.v<TextInputLayout>(R.id.mobileInput).isErrorEnabled)
        // The birthday is known, so its picker stays closed.
        fragment.tap(R.id.birthday)
        assertTrue(ShadowDialog.getShownDialogs().none { it is DatePickerDialog })

        fragment.type(R.id.mobileInput, "6987654321")
        fragment.type(R.id.lastNameInput, "Lane")
        // The consent option at index 1 starts unchecked. The save below stores it under
        // info_loyalty.
        val offers = fragment.v<RecyclerView>(R.id.consentList).option(1) as CheckBox
        assertTrue(offers.isChecked.not())
        offers.performClick()
        fragment.tap(R.id.save)
        assertEquals("Your profile has been updated.", dialogMessage())
        assertEquals("6987654321", ann.contactPhone)
        assertEquals("Lane", ann.lastName)
        assertEquals(true, ann.consents["info_loyalty"])
        // The update reloads the profile, whose answer fills the form again: typing waits for it.
        settled(GlobalContext.get().get<ProfileDetailRepository>())

        // A new password that breaks the rules is not sent.
        fragment.type(R.id.oldPasswordInput, "Secret#123")
        fragment.type(R.id.newPasswordInput, "abc#")
        fragment.type(R.id.newPasswordVerificationInput, "abc#")
        // PUTs are counted here, since the earlier successful save already added one.
        val sent = requests("PUT").size
        fragment.tap(R.id.save); pause()
        assertEquals(sent, requests("PUT").size)

        // A wrong current password is refused with the server's message.
        fragment.type(R.id.oldPasswordInput, "Wrong#123")
        fragment.type(R.id.newPasswordInput, "Better#456")
        fragment.type(R.id.newPasswordVerificationInput, "Better#456")
        fragment.tap(R.id.save)
        assertEquals("Your current password is wrong.", dialogMessage())
        // The stored password stays as it was after the refusal.
        assertEquals("Secret#123", ann.password)
        fragment.type(R.id.oldPasswordInput, "Secret#123")
        fragment.tap(R.id.save)
        assertEquals("Your profile has been updated.", dialogMessage())
        assertEquals("Better#456", ann.password)
        // Each load and save check binds the validators again in place of the last ones: no watcher stacks.
        assertEquals(watchers, shadowOf(firstName).watchers.size)
    }

    @Test
    fun greekButtonRestartsTheAppInGreek() {
        // The default locale is restored in finally in case the language switch changes it, so
        // later tests keep their locale.
        val default = Locale.getDefault()
        try {
            openProfile().tap(R.id.greekButton)
            shadowOf(Looper.getMainLooper()).idle()
            val restarted = controller.get()
            // After idling, controller.get() holds a new activity instance, which shows the app
            // was restarted.
            assertTrue(restarted !== activity)
            assertEquals("el", LocaleHelper.getLanguage(restarted))
            // The language is both stored and applied to the restarted activity's resources.
            assertEquals("el", restarted.resources.configuration.locales[0].language)
            assertEquals("Ο λογαριασμός μου", restarted.findViewById<TextView>(R.id.authAction).text.toString())
            // Logging out leads to the landing screen, also in Greek.
            restarted.findViewById<View>(R.id.logout).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("Παράδοση", restarted.findViewById<TextView>(R.id.deliveryToggle).text.toString())
        } finally {
            Locale.setDefault(default)
        }
    }

    @Test
    fun logoutClearsTheSessionAndTheDrawerShowsLoggedOut() {
        val fragment = openProfile()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.menu).visibility)
        fragment.tap(R.id.logout)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(prefs.isLoggedIn())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.menu).visibility)
        // The landing screen now fills the navigation host.
        assertEquals("LandingFragment", activity.supportFragmentManager.findFragmentById(R.id.navigation_host)!!.javaClass.simpleName)
    }

    @Test
    fun deletingTheAccountAfterConfirmingStopsItsSignIn() {
        val fragment = openProfile()
        fragment.tap(R.id.privacySettingsButton)
        // Deletion asks for confirmation first; confirm() clicks yes and returns the question.
        assertEquals("Do you want to delete your account? This cannot be undone.", confirm())
        assertEquals("Your request has been received.", dialogMessage())
        assertEquals(1, requests("DELETE").size)
        // The backend user is gone, so the sign-in below must fail.
        assertNull(backend.state.user("ann@example.com"))
        GlobalContext.get().get<ScreenNavigator>().showSignIn()
        signInOnTheSheet(shown(), "Secret#123")
        assertEquals("The e-mail or the password is wrong.", dialogMessage())
    }

    @Test
    fun shareSendsTheProfileDetails() {
        val fragment = openProfile()
        fragment.tap(R.id.share)
        val chooser = started(activity) { it.action == Intent.ACTION_CHOOSER }!!
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        // The shared text holds three lines: the full name, the email, and the country code
        // followed by the phone.
        assertEquals("Ann Lee\nann@example.com\n+30 6912345678", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun formRulesNamesRequiredPasswordMarkersAndABirthdaySetOnce() {
        val fragment = openProfile()
        val ann = backend.state.user("ann@example.com")!!
        // A single space is treated as empty, so the required-field error shows.
        fragment.type(R.id.firstNameInput, " ")
        fragment.tap(R.id.save); pause()
        assertTrue(requests("PUT").isEmpty())
        assertEquals("Please fill in this field.", fragment.v<TextInputLayout>(R.id.firstNameInput).error.toString())

        fun marked(id: Int) = fragment.v<TextView>(id).marked()
        fragment.type(R.id.newPasswordInput, "abcdefgh")
        pause()
        // The eight characters of "abcdefgh" meet the length rule but have no special character.
        assertEquals(listOf(true, false), listOf(marked(R.id.length), marked(R.id.specialChar)))
        fragment.type(R.id.newPasswordInput, "abc#")
        fragment.type(R.id.newPasswordVerificationInput, "abc#")
        pause()
        // The four characters of "abc#" fail the length rule but include a special character, and
        // both fields match.
        assertEquals(listOf(false, true, true), listOf(marked(R.id.length), marked(R.id.specialChar), marked(R.id.passwordMatch)))
        fragment.type(R.id.newPasswordInput, "")
        // Both password fields are emptied, so the next save sends no password change.
        fragment.type(R.id.newPasswordVerificationInput, "")

        // The first birthday is picked and saved; once the profile has one the picker stays closed.
        fragment.type(R.id.firstNameInput, "Ann")
        fragment.tap(R.id.birthday)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog months start at 0, so month 2 is March, shown as 05/03/1990 in
        // day/month/year order.
        picker.updateDate(1990, 2, 5)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("05/03/1990", fragment.v<TextInputLayout>(R.id.birthdayLayout).editText!!.text.toString())
        fragment.tap(R.id.save)
        assertEquals("Your profile has been updated.", dialogMessage())
        assertEquals("05/03/1990", ann.birthday)
        // A third GET follows the two at opening: the reload after the update.
        waitFor { requests("GET").size == 3 }
        pause()
        fragment.tap(R.id.birthday)
        // The only picker ever shown is the earlier one, so tapping the birthday again opened
        // none.
        assertEquals(listOf(picker), ShadowDialog.getShownDialogs().filterIsInstance<DatePickerDialog>())
    }
}
