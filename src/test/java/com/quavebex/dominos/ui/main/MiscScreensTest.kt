/*
 * Runs the app from SplashActivity into MainActivity against the test server, then taps views and
 * checks the resulting screens, dialogs and the requests the server received. Every test calls
 * startApp first, and signIn where it needs a user. idle advances the main looper's clock, so
 * delayed work on the main thread runs. waitFor covers replies that arrive from the server thread.
 * Lookups go through activity and its fragment manager, and received filters the server's log by
 * "METHOD path". The tests cover the legal and web pages, loyalty signed out and in, the game, a
 * forced re-login and the generic dialogs.
 */
package com.quavebex.dominos.ui.main

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.navigation.ScreenNavigator
import app.prefs.AppPreferences
import backend.LoyaltyEndpoints
import backend.StandInTest
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputLayout
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.profile.Page
import com.quavebex.dominos.io.models.profile.ProfileDetailUpdateRequest
import com.quavebex.dominos.io.repositories.profile.consent.ProfileConsentRepository
import com.quavebex.dominos.io.repositories.profile.detail.ProfileDetailRepository
import com.quavebex.dominos.ui.main.activity.MainActivity
import com.quavebex.dominos.ui.main.auth.signIn.SignInFragment
import com.quavebex.dominos.ui.main.dialog.ConfirmDialog
import com.quavebex.dominos.ui.main.dialog.GenericBottomSheetDialog
import com.quavebex.dominos.ui.main.dialog.HtmlMessageDialog
import com.quavebex.dominos.ui.main.game.GameFragment
import com.quavebex.dominos.ui.main.game.rules.GameRulesFragment
import com.quavebex.dominos.ui.main.landing.LandingFragment
import com.quavebex.dominos.ui.main.loyalty.LoyaltyConsentFragment
import com.quavebex.dominos.ui.main.web.bottomSheet.WebBottomSheetFragment
import com.quavebex.dominos.ui.main.web.dialog.WebPageDialog
import com.quavebex.dominos.ui.main.web.fragment.WebLawsFragment
import com.quavebex.dominos.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import profile.ProfileTabsAdapter
import java.time.Duration

/** Loyalty, the game, the web pages, home after a forced re-login and the generic dialogs. */
@RunWith(RobolectricTestRunner::class)
class MiscScreensTest : StandInTest() {

    /**
     * Set by startApp; every lookup below needs it.
     */
    private lateinit var activity: MainActivity
    /**
     * Resolved on each use, because every test gets a new Koin context after the previous one is
     * stopped.
     */
    private val navigator get() = GlobalContext.get().get<ScreenNavigator>()
    private val prefs get() = GlobalContext.get().get<AppPreferences>()

    private fun startApp() {
        // MainActivity is built from the intent the splash started, so it receives whatever that
        // intent carries.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        activity = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        idle()
    }

    /** Signs in through the sign-in sheet that the drawer's order item opens. */
    private fun signIn(): backend.BackendState.User {
        // Returns the server's own user record, so a test can change fields such as the birthday
        // and later loads see the change.
        val user = backend.state.addUser("ann@example.com", "Secret123", firstName = "Ann")
        tap(R.id.order)
        val sheet = shown<SignInFragment>().requireView()
        sheet.findViewById<TextInputLayout>(R.id.userNameInput).editText!!.setText("ann@example.com")
        sheet.findViewById<TextInputLayout>(R.id.passwordInput).editText!!.setText("Secret123")
        // The fields are checked after a pause in real time.
        waitFor { Thread.sleep(50); idle(); sheet.findViewById<View>(R.id.signInButton).isEnabled }
        sheet.findViewById<View>(R.id.signInButton).performClick()
        // Both the login flag and the closed sheet are awaited, so the drawer is back before the
        // next tap.
        waitFor { prefs.isLoggedIn() && activity.supportFragmentManager.fragments.none { it is SignInFragment } }
        // The landing loads the signed-in user's profile, then the coupons, before a screen counts its own.
        waitFor { received("GET profile/coupons").isNotEmpty() }
        idle()
        return user
    }

    /** Opens My account from the drawer and turns to its loyalty tab. */
    private fun openLoyaltyTab() {
        tap(R.id.authAction)
        // The tab index comes from ProfileTabsAdapter, so it follows the adapter's tab order.
        view<TabLayout>(R.id.tabLayout).getTabAt(ProfileTabsAdapter.loyaltyTab())!!.select()
        idle()
    }

    /** Opens the loyalty tab and waits for the profile and consents that its tabs load side by side (the details tab loads them too). */
    private fun openJoinForm() {
        openLoyaltyTab()
        // settled waits until neither repository has a request job still running.
        settled(GlobalContext.get().get<ProfileDetailRepository>(), GlobalContext.get().get<ProfileConsentRepository>())
        // The checkbox text is filled only once the consents have arrived, which shows the form is
        // ready.
        waitFor { view<CheckBox>(R.id.privacyCheckBox).text.isNotEmpty() }
    }

    /**
     * Advances the main looper's clock by the given number of seconds (one by default) and runs
     * everything that falls due.
     */
    private fun idle(seconds: Long = 1) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun host(): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.navigation_host)

    private fun <T : View> view(id: Int): T = activity.findViewById(id)

    private fun tap(id: Int) { view<View>(id).performClick(); idle() }

    /**
     * Returns the most recently added fragment of that type; it throws if none is attached.
     */
    private inline fun <reified T : Fragment> shown(): T =
        activity.supportFragmentManager.fragments.filterIsInstance<T>().last()

    private fun message(): String = shown<ConfirmDialog>().requireView().findViewById<TextView>(R.id.messageText).text.toString()

    /**
     * Requests are appended on the server thread, so the log is read under its own lock.
     */
    private fun received(route: String) = synchronized(backend.received) { backend.received.filter { "${it.method} ${it.path}" == route } }

    /**
     * Gives the HTML last passed to loadDataWithBaseURL, or null while the page has not loaded.
     */
    private fun WebView.html(): String? = shadowOf(this).lastLoadDataWithBaseURL?.data

    @Test
    fun legalPagesFromTheDrawerAndTheWebDialogAndSheet() {
        startApp()
        tap(R.id.legalNotice)
        val page = host() as WebLawsFragment
        waitFor { page.requireView().findViewById<WebView>(R.id.webView).html() != null }
        assertTrue(page.requireView().findViewById<WebView>(R.id.webView).html()!!.contains("Legal notice"))
        // The drawer's legal notice makes exactly one pages/laws request, with key "legal_notice".
        assertEquals("legal_notice", received("GET pages/laws").single().query["key"])

        // A Page that already carries its HTML is shown as given, with no request.
        navigator.showWebDialog(Page("About us", "<p>Fresh dough</p>"), null, false)
        idle()
        val dialog = shown<WebPageDialog>().requireView()
        assertEquals("About us", dialog.findViewById<TextView>(R.id.titleView).text.toString())
        assertEquals("<p>Fresh dough</p>", dialog.findViewById<WebView>(R.id.webView).html())

        // A sheet opened by key gets its title from the page the server returns. It is dismissed,
        // so the URL sheet opened next is the one shown() finds.
        navigator.showWebBottomSheet("t_c", "", false)
        idle()
        val sheet = shown<WebBottomSheetFragment>().requireView()
        waitFor { sheet.findViewById<WebView>(R.id.webView).html() != null }
        assertEquals("Terms and conditions", sheet.findViewById<TextView>(R.id.titleView).text.toString())
        shown<WebBottomSheetFragment>().dismiss()
        idle()
        navigator.showWebBottomSheet(null, backend.baseUrl + "docs/loyalty-terms.html", true)
        idle()
        assertEquals(backend.baseUrl + "docs/loyalty-terms.html",
            shadowOf(shown<WebBottomSheetFragment>().requireView().findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun signedOutLoyaltyPromptsSignIn() {
        startApp()
        // Signed out, the account item opens the loyalty consent screen with only its sign-in part
        // visible.
        tap(R.id.authAction)
        assertTrue(host() is LoyaltyConsentFragment)
        assertEquals(View.VISIBLE, view<View>(R.id.signInLayout).visibility)
        assertEquals(View.GONE, view<View>(R.id.consentLayout).visibility)
        tap(R.id.signInButton)
        // The sheet opened from here is told through its arguments that loyalty opened it.
        assertTrue(shown<SignInFragment>().requireArguments().getBoolean("open_from_loyalty"))
    }

    @Test
    fun joiningTheLoyaltyProgrammeInTheLoyaltyTabNeedsABirthday() {
        startApp()
        val user = signIn()
        // The update carries the whole profile, which the profile's rules check.
        user.lastName = "Smith"
        user.contactPhone = "6912345678"
        openJoinForm()
        assertEquals(View.VISIBLE, view<View>(R.id.consentLayout).visibility)
        val box = view<CheckBox>(R.id.privacyCheckBox)
        // Without a birthday on the profile, ticking the box is refused: it stays unchecked and
        // the empty-date error appears. Confirming then sends no profile update.
        box.performClick()
        idle()
        assertFalse(box.isChecked)
        assertEquals(activity.getString(R.string.res_error_loyalty_empty_date), message())
        shown<ConfirmDialog>().dismiss()
        tap(R.id.confirmButton)
        assertTrue(received("PUT profile").isEmpty())

        // The birthday is set on the server's record, and opening the form again loads the profile
        // that now carries it.
        user.birthday = "01/05/1990"
        openJoinForm()
        view<CheckBox>(R.id.privacyCheckBox).performClick()
        tap(R.id.confirmButton)
        // Joining brings the stand-in's welcome points to the meter; the consents come back ticked, so the form gives way.
        waitFor { view<TextView>(R.id.pointsText).text.toString() == "${LoyaltyEndpoints.WELCOME_POINTS} points" }
        // The single update sends the info_loyalty consent as true, and the server stores it on
        // the user.
        val sent = received("PUT profile").single().bodyAs(ProfileDetailUpdateRequest::class.java)!!
        assertEquals(true, sent.gdpr?.get("info_loyalty"))
        assertEquals(true, user.consents["info_loyalty"])
        waitFor { !view<View>(R.id.headlineText).isShown }
    }

    @Test
    fun theLoyaltyTabSignsInAgainWhenTheSessionHasEnded() {
        startApp()
        val user = signIn()
        // Expiring the sessions makes the loyalty tab's first counters call come back
        // needsAutoLogin.
        LoyaltyEndpoints.award(user, "Game code 14", 50)
        backend.state.expireSessions()
        openLoyaltyTab()
        waitFor { view<TextView>(R.id.pointsText).text.toString() == "50 points" }
        // The auto sign-in keeps the user logged in.
        assertTrue(prefs.isLoggedIn())
        // The first call was answered needsAutoLogin; the repeat came after a new sign-in.
        assertTrue(received("GET loyalty/counters").size >= 2)
        assertTrue(received("POST auth/auto-sign-in").isNotEmpty())
    }

    @Test
    fun loyaltyMeterHistoryAndReferralCode() {
        startApp()
        val user = signIn()
        LoyaltyEndpoints.award(user, "Game code 14", 50)
        LoyaltyEndpoints.award(user, "Welcome", 10)
        val fm = activity.supportFragmentManager

        navigator.showLoyaltyMeter(fm, R.id.navigation_host)
        idle()
        waitFor { view<TextView>(R.id.pointsText).text.isNotEmpty() }
        // The two awards add up to 10 + 50 = 60 points. Since 40 remain, the next reward is at
        // 100.
        assertEquals("60 points", view<TextView>(R.id.pointsText).text.toString())
        assertEquals("40 points to your next reward", view<TextView>(R.id.targetText).text.toString())

        navigator.showLoyaltyHistory(fm, R.id.navigation_host)
        idle()
        // Two awards give two rows. The Welcome award, made last, comes first, so the newest entry
        // is at the top.
        waitFor { view<LinearLayout>(R.id.historyList).childCount == 2 }
        assertTrue((view<LinearLayout>(R.id.historyList).getChildAt(0) as TextView).text.contains("Welcome"))

        navigator.showLoyaltyReferring(fm, R.id.navigation_host)
        idle()
        waitFor { view<TextView>(R.id.codeText).text.isNotEmpty() }
        // The referral code is the first 12 characters of the user id, in upper case.
        assertEquals(user.id.take(12).uppercase(), view<TextView>(R.id.codeText).text.toString())
    }

    /**
     * Enters a game code and taps play.
     */
    private fun enterCode(code: String) {
        view<TextInputLayout>(R.id.inputCode).editText!!.setText(code)
        tap(R.id.play)
    }

    @Test
    fun playingTheGameShowsTheResultAndTheRulesOpen() {
        startApp()
        val user = signIn()
        // Signed in, the account item opens the game. It waits for the pages request before
        // playing.
        tap(R.id.account)
        assertTrue(host() is GameFragment)
        waitFor { received("GET pages").isNotEmpty() }

        // Code 14 wins 50 points and adds exactly one entry to the user's loyalty history.
        enterCode("14")
        // The wheel spins, then shows the stand-in's message.
        waitFor { idle(); activity.supportFragmentManager.fragments.any { it is ConfirmDialog } }
        assertEquals("You won 50 points!", message())
        assertEquals(50, user.loyaltyHistory.single().points)
        shown<ConfirmDialog>().dismiss()

        // The reload button opens the rules, and the rules' PDF button opens the web dialog titled
        // "Game terms".
        tap(R.id.btnReloadPages)
        assertNotNull(shown<GameRulesFragment>().view)
        tap(R.id.btnPdf)
        assertEquals("Game terms", shown<WebPageDialog>().requireView().findViewById<TextView>(R.id.titleView).text.toString())
    }

    @Test
    fun onlyACodeAboveZeroIsPlayed() {
        startApp()
        signIn()
        navigator.showGame()
        idle()
        // A code of 0 shows the verified-code error. "-3" and "12a" are refused too, so no play
        // request ever reaches the server.
        enterCode("0")
        assertEquals(activity.getString(R.string.game_error_code_verified), message())
        shown<ConfirmDialog>().dismiss()
        enterCode("-3")
        enterCode("12a")
        assertTrue(received("POST game/play").isEmpty())
    }

    @Test
    fun aForcedReLoginReturnsHome() {
        startApp()
        signIn()
        navigator.showGame()
        idle()
        // Clearing both the sessions and the remember tokens makes the auto sign-in fail as well,
        // so the app logs out and returns to the landing screen.
        backend.state.sessions.clear()
        backend.state.rememberTokens.clear()
        enterCode("3")
        waitFor { host() is LandingFragment }
        assertFalse(prefs.isLoggedIn())
    }

    @Test
    fun genericAndHtmlDialogs() {
        startApp()
        // The sheet is built with a title, a message and two button labels.
        val sheet = GenericBottomSheetDialog.newInstance("Replace", "Replace both halves?", "Yes", "No")
        val clicks = mutableListOf<String>()
        sheet.firstButtonClicks().subscribe { clicks.add("first") }
        sheet.secondButtonClicks().subscribe { clicks.add("second") }
        sheet.dismissEvents().subscribe { clicks.add("dismiss") }
        sheet.show(activity.supportFragmentManager, GenericBottomSheetDialog.dialogTag())
        idle()
        assertEquals("Replace both halves?", sheet.requireView().findViewById<TextView>(R.id.messageText).text.toString())
        // The left button fires only the first-button event, with no dismiss event, and the sheet
        // is removed.
        sheet.requireView().findViewById<Button>(R.id.leftButton).performClick()
        idle()
        assertEquals(listOf("first"), clicks)
        assertTrue(activity.supportFragmentManager.findFragmentByTag(GenericBottomSheetDialog.TAG) == null)

        var confirmed = false
        activity.messenger.showConfirm("Leave?", true, object : ConfirmDialog.ConfirmListener {
            override fun onPositive() { confirmed = true }
            override fun onNegative() {}
        })
        idle()
        // onPositive is checked straight after the click, with no idling, so the listener is
        // called during the click.
        shown<ConfirmDialog>().requireView().findViewById<Button>(R.id.positiveButton).performClick()
        assertTrue(confirmed)

        val html = HtmlMessageDialog()
        // The link tag is stripped to its text for display, and the phone button dials the href.
        // started picks the last matching intent, because the landing may start its own intent in
        // between.
        HtmlMessageDialog.setMessage("Call <a href=\"tel:5550123\">555 0123</a> now", html)
        html.show(activity.supportFragmentManager, "html")
        idle()
        assertEquals("Call 555 0123 now", html.requireView().findViewById<TextView>(R.id.messageText).text.toString())
        html.requireView().findViewById<Button>(R.id.phoneButton).performClick()
        val dial = started(activity) { it.action == Intent.ACTION_DIAL }!!
        assertEquals("tel:5550123", dial.dataString)
    }

    @Test
    fun htmlMessageParsing() {
        val dialog = HtmlMessageDialog()
        val message = "Call <a href=\"tel:210 555\">210 555</a> today"
        // With false, parseMessage returns everything from after href=" up to the closing tag.
        // With true, it returns the message with the link reduced to its text.
        assertEquals("tel:210 555\">210 555", dialog.parseMessage(message, false))
        assertEquals("Call 210 555 today", dialog.parseMessage(message, true))
        // With no link, false gives an empty string and true gives the message unchanged. An
        // anchor that is never closed also gives an empty string.
        assertEquals("", dialog.parseMessage("No link here", false))
        assertEquals("No link here", dialog.parseMessage("No link here", true))
        assertEquals("", dialog.parseMessage("Broken <a href=\"tel:1", false))
    }
}
