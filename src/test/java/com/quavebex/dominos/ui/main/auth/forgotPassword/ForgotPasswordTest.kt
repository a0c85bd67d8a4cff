/*
 * Drives the forgot-password sheet from a real launch: a user is seeded on the backend, the main
 * activity is built from the splash activity's next intent, and the navigator shows the sheet in
 * the navigation host. The local submit helper dismisses any open confirm dialog, types an
 * address, clicks submit and returns the text of the newest confirm dialog, or null when none
 * appeared. Three submissions in turn check an unknown address, an empty one and a known one
 * padded with spaces. Only the last is expected to reach resultSubject and the backend's list of
 * password resets.
 */
package com.quavebex.dominos.ui.main.auth.forgotPassword

import android.os.Looper
import android.widget.TextView
import app.navigation.ScreenNavigator
import backend.StandInTest
import com.google.android.material.textfield.TextInputLayout
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.auth.ForgotPasswordRequest
import com.quavebex.dominos.ui.main.activity.MainActivity
import com.quavebex.dominos.ui.main.dialog.ConfirmDialog
import com.quavebex.dominos.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** J4: reset the password by e-mail, from the navigator's forgot-password sheet. */
@RunWith(RobolectricTestRunner::class)
class ForgotPasswordTest : StandInTest() {

    @Test
    fun knownEmailMovesOnWhileUnknownAndEmptyShowTheServersMessage() {
        // Only this address has an account, so it is the one submission expected to succeed.
        backend.state.addUser("ann@example.com", "secret")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The intent the splash activity started is passed in, so the main activity opens as it
        // would after a normal launch.
        val activity = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        val sheet = ForgotPasswordFragment()
        GlobalContext.get().get<ScreenNavigator>().showForgotPassword(activity.supportFragmentManager, sheet, R.id.navigation_host)
        // The sheet is shown through the fragment manager, so its view may not exist right after
        // the call; the fields below are looked up only once it does.
        waitFor { sheet.view != null }
        var sent: ForgotPasswordRequest? = null
        // Holds the last request the sheet emits; it stays null while the submissions fail.
        sheet.resultSubject.subscribe { sent = it }
        val email = sheet.requireView().findViewById<TextInputLayout>(R.id.emailInput).editText!!
        val submit = sheet.requireView().findViewById<TextView>(R.id.submitButton)

        fun submit(text: String): String? {
            // Clearing earlier dialogs first means lastOrNull below can only find a dialog raised
            // by this submission.
            activity.supportFragmentManager.fragments.filterIsInstance<ConfirmDialog>().forEach { it.dismissNow() }
            email.setText(text)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the click debounce
            submit.performClick()
            // The click disables the button at once; after a failure it comes back enabled, while
            // a success sets sent instead, and the wait below ends on either.
            assertFalse(submit.isEnabled)
            waitFor { submit.isEnabled || sent != null }
            val dialog = activity.supportFragmentManager.fragments.filterIsInstance<ConfirmDialog>().lastOrNull()
            // Null when no dialog was shown, which is how a successful submission is told apart.
            return dialog?.requireView()?.findViewById<TextView>(R.id.messageText)?.text?.toString()
        }

        assertEquals("There is no account with this e-mail address.", submit("bob@example.com"))
        assertEquals("Please enter your e-mail address.", submit(""))
        // The surrounding spaces are trimmed: both the emitted request and the backend's record
        // carry the bare address.
        assertNull(submit(" ann@example.com "))
        assertEquals("ann@example.com", sent?.email)
        assertEquals(listOf("ann@example.com"), backend.state.passwordResets)
        // A successful request leaves the button disabled, unlike the failures, which re-enabled
        // it.
        assertFalse(submit.isEnabled)
    }
}
