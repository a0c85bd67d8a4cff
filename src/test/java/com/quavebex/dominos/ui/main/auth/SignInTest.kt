/*
 * Runs the sign-in flows from the drawer's sign-in sheet against the user state set up in each
 * test: password sign-in with its field checks, going on as a guest, social sign-in, and sign-up
 * through the consent screen, password reset and account verification. It builds on AuthFlowTest's
 * openSignIn, shown, type and tap helpers; tap pauses first so input debounce and the click guard
 * have passed. SocialSignInStandIn.account chooses the account a social sign-in returns, and the
 * base class clears it after each test. A finished sign-in is recognised by signedInSheetsClosed.
 */
package com.quavebex.dominos.ui.main.auth

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.navigation.ScreenNavigator
import com.quavebex.dominos.R
import com.quavebex.dominos.ui.main.auth.forgotPassword.ForgotPasswordFragment
import com.quavebex.dominos.ui.main.auth.forgotPassword.openEmail.OpenEmailFragment
import com.quavebex.dominos.ui.main.auth.signIn.SignInFragment
import com.quavebex.dominos.ui.main.auth.signUp.consent.SignUpConsentFragment
import com.quavebex.dominos.ui.main.auth.signUp.verification.VerificationFragment
import com.quavebex.dominos.ui.main.landing.LandingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import social.SocialSignInStandIn

/** J1-J5 and J8 from the drawer's sign-in. */
@RunWith(RobolectricTestRunner::class)
class SignInTest : AuthFlowTest() {

    /**
     * Logged in, no sign-in or verification sheet left, and the drawer's menu item shown, which is
     * hidden while logged out.
     */
    private fun signedInSheetsClosed() {
        waitFor { prefs.isLoggedIn() && activity.supportFragmentManager.fragments.none { it is SignInFragment || it is VerificationFragment } }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.menu).visibility)
    }

    @Test
    fun signInNeedsAnEmailAndAPasswordThenSignsInOrShowsTheServersMessage() {
        backend.state.addUser("ann@example.com", "Secret123")
        val sheet = openSignIn()
        val button = sheet.v<View>(R.id.signInButton)
        // "ann@example" is not a whole address, so the user name field shows an error and the
        // button stays off whatever the password.
        sheet.type(R.id.userNameInput, "ann@example")
        sheet.type(R.id.passwordInput, "wrong")
        waitFor { sheet.error(R.id.userNameInput) == sheet.getString(R.string.error_email_mobile_blank) }
        assertFalse(button.isEnabled)
        sheet.type(R.id.userNameInput, "ann@example.com")
        waitFor { button.isEnabled }
        // An empty password turns the button off again; any text turns it back on.
        sheet.type(R.id.passwordInput, "")
        waitFor { !button.isEnabled }
        sheet.type(R.id.passwordInput, "wrong")
        waitFor { button.isEnabled }

        // The server refuses the wrong password, its message comes in a dialog, and no login is
        // stored.
        sheet.tap(R.id.signInButton)
        assertEquals("The e-mail or the password is wrong.", dialogMessage())
        assertFalse(prefs.isLoggedIn())
        sheet.type(R.id.passwordInput, "Secret123")
        sheet.tap(R.id.signInButton)
        signedInSheetsClosed()
    }

    @Test
    fun aGuestGoesOnToTheLandingScreen() {
        openSignIn().tap(R.id.skipText)
        waitFor { activity.supportFragmentManager.fragments.none { it is SignInFragment } }
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.navigation_host) is LandingFragment)
        assertFalse(prefs.isLoggedIn())
    }

    @Test
    fun aKnownSocialAccountSignsInAndAnUnknownOneSignsUpThroughTheConsents() {
        backend.state.addUser("ann@example.com", "Secret123")
        // The known account signs in at once; the first social button is expected to store
        // facebook as the login type.
        SocialSignInStandIn.account = "ann@example.com"
        openSignIn().tap(R.id.firstSocialButton)
        signedInSheetsClosed()
        assertEquals("facebook", prefs.socialLoginType)

        // Clearing the session logs out, so the sheet can be opened again through the navigator.
        prefs.clearSession()
        SocialSignInStandIn.account = "new@example.com"
        GlobalContext.get().get<ScreenNavigator>().showSignIn()
        val sheet = shown<SignInFragment>()
        sheet.tap(R.id.secondSocialButton)
        // For an unknown account the consent screen opens inside the sheet's child manager, and no
        // account exists yet.
        val consent = shown<SignUpConsentFragment>(sheet.childFragmentManager)
        assertEquals("Terms", consent.v<TextView>(R.id.title).text.toString())
        assertNull(backend.state.user("new@example.com"))
        val options = consent.v<RecyclerView>(R.id.rvOptions)
        // Ticking the first two options gives t_c and prv_data; the untouched loyalty option is
        // sent as false.
        options.option(0).performClick()
        options.option(1).performClick()
        consent.tap(R.id.continueBtn)
        signedInSheetsClosed()
        val user = backend.state.user("new@example.com")!!
        assertTrue(user.verified)
        assertEquals(mapOf("t_c" to true, "prv_data" to true, "info_loyalty" to false), user.consents)
        assertEquals("googleplus", prefs.socialLoginType)
    }

    @Test
    fun aSocialSignUpWithOptionalConsentsAloneGoesOnAfterTheAppWasAway() {
        // Cuts the consent list down to its last entry, the optional loyalty one, so nothing
        // required is left to tick.
        backend.state.consents[""] = listOf(backend.state.consents[""]!!.last())
        SocialSignInStandIn.account = "new@example.com"
        val sheet = openSignIn()
        sheet.tap(R.id.secondSocialButton)
        val consent = shown<SignUpConsentFragment>(sheet.childFragmentManager)
        // Going to the background and back must not stop the consent screen from going on.
        launched.pause().stop()
        launched.start().resume()
        // Nothing to tick: continue signs up with the provider's account.
        consent.tap(R.id.continueBtn)
        signedInSheetsClosed()
        assertEquals(mapOf("info_loyalty" to false), backend.state.user("new@example.com")!!.consents)
        assertEquals("googleplus", prefs.socialLoginType)
    }

    @Test
    fun aPasswordResetShowsTheAddressItWasSentTo() {
        backend.state.addUser("ann@example.com", "Secret123")
        val sheet = openSignIn()
        sheet.tap(R.id.forgotPasswordText)
        val forgot = shown<ForgotPasswordFragment>(sheet.childFragmentManager)
        forgot.type(R.id.emailInput, "ann@example.com")
        forgot.tap(R.id.submitButton)
        val openEmail = shown<OpenEmailFragment>(sheet.childFragmentManager)
        assertEquals("ann@example.com", openEmail.v<TextView>(R.id.emailText).text.toString())
        // The reset is sent once, to the typed address.
        assertEquals(listOf("ann@example.com"), backend.state.passwordResets)
        openEmail.tap(R.id.button)
        // The open-email button is expected to start an intent whose selector has the app-email
        // category.
        assertNotNull(started(activity) { it.selector?.hasCategory(Intent.CATEGORY_APP_EMAIL) == true })
    }

    @Test
    fun anUnverifiedAccountIsVerifiedWithItsCodeAndSignsIn() {
        // An unverified account gets the verification screen instead of a sign-in.
        val user = backend.state.addUser("ann@example.com", "Secret123", verified = false)
        val sheet = openSignIn()
        sheet.type(R.id.userNameInput, "ann@example.com")
        sheet.type(R.id.passwordInput, "Secret123")
        waitFor { sheet.v<View>(R.id.signInButton).isEnabled }
        sheet.tap(R.id.signInButton)
        val verification = shown<VerificationFragment>()
        assertEquals("ann@example.com", verification.v<TextView>(R.id.emailText).text.toString())

        val firstCode = user.verificationCode
        // Sending again replaces the code, so the first one is refused.
        verification.tap(R.id.sendAgainText)
        waitFor { verification.v<View>(R.id.sentText).visibility == View.VISIBLE }
        assertTrue(user.verificationCode != firstCode)
        verification.type(R.id.codeInput, firstCode)
        verification.tap(R.id.validateButton)
        assertEquals("The verification code is not valid.", dialogMessage())
        verification.type(R.id.codeInput, user.verificationCode)
        verification.tap(R.id.validateButton)
        signedInSheetsClosed()
        assertTrue(user.verified)
    }
}
