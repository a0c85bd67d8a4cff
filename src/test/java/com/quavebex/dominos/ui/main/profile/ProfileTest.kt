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
import app.prefs.AppPreferences
import backend.StandInTest
import backend.signIn
import com.google.android.material.textfield.TextInputLayout
import com.quavebex.dominos.R
import com.quavebex.dominos.ui.main.activity.MainActivity
import com.quavebex.dominos.ui.main.dialog.ConfirmDialog
import com.quavebex.dominos.ui.main.profile.base.ProfileTabsFragment
import com.quavebex.dominos.ui.main.profile.details.ProfileDetailsFragment
import com.quavebex.dominos.ui.splash.SplashActivity
import locale.LocaleHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import profile.ProfileTabsAdapter
import java.time.Duration

/** J39-J44: the profile area, opened from the drawer of the signed-in app, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest : StandInTest() {
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()
    private val prefs get() = GlobalContext.get().get<AppPreferences>()

    /** Starts the app, signs ann in and opens the profile from the drawer's account action. */
    private fun openProfile(birthday: String? = null): ProfileDetailsFragment {
        backend.state.addUser("ann@example.com", "Secret#123", firstName = "Ann").apply {
            lastName = "Lee"; contactPhone = "6912345678"; countryCode = "+30"; this.birthday = birthday
        }
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        controller = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
        assertTrue(signIn("ann@example.com", "Secret#123"))
        activity.findViewById<View>(R.id.authAction).performClick()
        return details()
    }

    private fun details(): ProfileDetailsFragment {
        var found: ProfileDetailsFragment? = null
        waitFor {
            // The pages belong to the activity (the adapter is built with it).
            found = activity.supportFragmentManager.fragments.filterIsInstance<ProfileDetailsFragment>().firstOrNull()
            found?.view?.findViewById<TextView>(R.id.email)?.text?.isNotEmpty() == true
        }
        return found!!
    }

    private fun <T : View> ProfileDetailsFragment.v(id: Int): T = requireView().findViewById(id)

    private fun ProfileDetailsFragment.type(id: Int, text: String) = v<TextInputLayout>(id).editText!!.setText(text)

    /** Lets the fields' debounce (real time) pass and the clock move past the click guard. */
    private fun pause() {
        Thread.sleep(250)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    private fun ProfileDetailsFragment.tap(id: Int) {
        pause()
        v<View>(id).performClick()
    }

    private fun requests(method: String) = backend.received.filter { it.method == method && it.path == "profile" }

    /** Waits for the message dialog and closes it (confirming when asked to), giving its text. */
    private fun dialogText(confirm: Boolean = false): String {
        var dialog: ConfirmDialog? = null
        waitFor { dialog = activity.supportFragmentManager.fragments.filterIsInstance<ConfirmDialog>().lastOrNull { it.view != null }; dialog != null }
        val text = dialog!!.requireView().findViewById<TextView>(R.id.messageText).text.toString()
        dialog!!.requireView().findViewById<View>(if (confirm) R.id.positiveButton else R.id.negativeButton).let {
            if (it.visibility == View.VISIBLE) it.performClick() else dialog!!.requireView().findViewById<View>(R.id.positiveButton).performClick()
        }
        shadowOf(Looper.getMainLooper()).idle()
        return text
    }

    private fun consentBox(fragment: ProfileDetailsFragment, position: Int): CheckBox {
        val list = fragment.v<RecyclerView>(R.id.consentList)
        waitFor { list.adapter!!.itemCount > position && list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.checkbox)
    }

    @Test
    fun drawerOpensTheProfileOnTheDetailsTabWithTheLoadedProfile() {
        val fragment = openProfile()
        val pager = activity.findViewById<ViewPager2>(R.id.viewPager)
        assertEquals(ProfileTabsAdapter.ConsentType.tabPosition(), pager.currentItem)
        assertEquals(7, pager.adapter!!.itemCount)
        assertEquals("ann@example.com", fragment.v<TextView>(R.id.email).text.toString())
        assertEquals("Ann", fragment.v<TextInputLayout>(R.id.firstNameInput).editText!!.text.toString())
        assertEquals(1, requests("GET").size)
        assertTrue(requests("DELETE").isEmpty())
    }

    @Test
    fun detailsPasswordAndConsentsAreSavedAndWrongInputIsRefused() {
        val fragment = openProfile(birthday = "05/03/1990")
        val ann = backend.state.user("ann@example.com")!!
        // A phone of the wrong form keeps the form from being sent.
        fragment.type(R.id.mobileInput, "12ab")
        pause(); fragment.tap(R.id.save); pause()
        assertTrue(requests("PUT").isEmpty())
        assertTrue(fragment.v<TextInputLayout>(R.id.mobileInput).isErrorEnabled)
        // The birthday is known, so its picker stays closed.
        fragment.tap(R.id.birthday)
        assertNull(ShadowDialog.getLatestDialog())

        fragment.type(R.id.mobileInput, "6987654321")
        fragment.type(R.id.lastNameInput, "Lane")
        val offers = consentBox(fragment, 1)
        assertTrue(offers.isChecked.not())
        offers.performClick()
        fragment.tap(R.id.save)
        assertEquals("Your profile has been updated.", dialogText())
        assertEquals("6987654321", ann.contactPhone)
        assertEquals("Lane", ann.lastName)
        assertEquals(true, ann.consents["info_loyalty"])

        // A wrong current password is refused with the server's message.
        fragment.type(R.id.oldPasswordInput, "Wrong#123")
        fragment.type(R.id.newPasswordInput, "Better#456")
        fragment.type(R.id.newPasswordVerificationInput, "Better#456")
        fragment.tap(R.id.save)
        assertEquals("Your current password is wrong.", dialogText())
        assertEquals("Secret#123", ann.password)
        fragment.type(R.id.oldPasswordInput, "Secret#123")
        fragment.tap(R.id.save)
        assertEquals("Your profile has been updated.", dialogText())
        assertEquals("Better#456", ann.password)
    }

    @Test
    fun languageButtonsRestartTheActivityInThatLocale() {
        val fragment = openProfile()
        fragment.tap(R.id.greekButton)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("el", LocaleHelper.getLanguage(activity))
        assertEquals("el", activity.resources.configuration.locales[0].language)
    }

    @Test
    fun logoutClearsTheSessionAndTheDrawerShowsLoggedOut() {
        val fragment = openProfile()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.menu).visibility)
        fragment.tap(R.id.logout)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(prefs.isLoggedIn())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.menu).visibility)
        assertEquals("HomeFragment", activity.supportFragmentManager.findFragmentById(R.id.navigation_host)!!.javaClass.simpleName)
    }

    @Test
    fun deletingTheAccountAfterConfirmingStopsItsSignIn() {
        val fragment = openProfile()
        fragment.tap(R.id.privacySettingsButton)
        assertEquals("Do you want to delete your account? This cannot be undone.", dialogText(confirm = true))
        dialogText()
        assertEquals(1, requests("DELETE").size)
        assertNull(backend.state.user("ann@example.com"))
        assertFalse(signIn("ann@example.com", "Secret#123"))
    }

    @Test
    fun shareSendsTheProfileDetails() {
        val fragment = openProfile()
        fragment.tap(R.id.share)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("Ann Lee\nann@example.com\n+30 6912345678", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun formRulesNamesRequiredPasswordMarkersAndABirthdaySetOnce() {
        val fragment = openProfile()
        val ann = backend.state.user("ann@example.com")!!
        fragment.type(R.id.firstNameInput, " ")
        fragment.tap(R.id.save); pause()
        assertTrue(requests("PUT").isEmpty())
        assertEquals("Please fill in this field.", fragment.v<TextInputLayout>(R.id.firstNameInput).error.toString())

        fun marked(id: Int) = shadowOf(fragment.v<TextView>(id).compoundDrawablesRelative[0]).createdFromResId == R.drawable.ic_check_valid
        fragment.type(R.id.newPasswordInput, "abcdefgh")
        pause()
        assertEquals(listOf(true, false), listOf(marked(R.id.length), marked(R.id.specialChar)))
        fragment.type(R.id.newPasswordInput, "abc#")
        fragment.type(R.id.newPasswordVerificationInput, "abc#")
        pause()
        assertEquals(listOf(false, true, true), listOf(marked(R.id.length), marked(R.id.specialChar), marked(R.id.passwordMatch)))
        fragment.type(R.id.newPasswordInput, "")
        fragment.type(R.id.newPasswordVerificationInput, "")

        // The first birthday is picked and saved; once the profile has one the picker stays closed.
        fragment.type(R.id.firstNameInput, "Ann")
        fragment.tap(R.id.birthday)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(1990, 2, 5)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("05/03/1990", fragment.v<TextInputLayout>(R.id.birthdayLayout).editText!!.text.toString())
        fragment.tap(R.id.save)
        assertEquals("Your profile has been updated.", dialogText())
        assertEquals("05/03/1990", ann.birthday)
        waitFor { requests("GET").size == 2 }
        pause()
        fragment.tap(R.id.birthday)
        assertEquals(listOf(picker), ShadowDialog.getShownDialogs().filterIsInstance<DatePickerDialog>())
    }
}
