/*
 * Drives MainActivity under Robolectric, reaching it the way a real launch does: the splash
 * activity is built first, and its next started intent is used to build MainActivity. The tests
 * cover the drawer, the order of back presses, the update and rooted-device dialogs, the locale
 * restart, drawer navigation by login state and the back stack kept by the ScreenNavigator
 * resolved from Koin. Main-looper posts run only when idle() or settle() moves the paused clock
 * on, so most steps that should show a result are followed by one of them. The global Koin context
 * is stopped after each test, so each test starts the app afresh.
 */
package com.quavebex.dominos.ui.main.activity

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.core.view.GravityCompat
import app.navigation.ScreenNavigator
import app.prefs.AppPreferences
import backend.StandInTest
import backend.signIn
import com.quavebex.dominos.R
import com.quavebex.dominos.ui.main.auth.signIn.SignInFragment
import com.quavebex.dominos.ui.main.dialog.ConfirmDialog
import com.quavebex.dominos.ui.main.landing.LandingFragment
import com.quavebex.dominos.ui.main.menu.MenuFragment
import com.quavebex.dominos.ui.main.web.fragment.WebLawsFragment
import com.quavebex.dominos.ui.splash.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : StandInTest() {
    /**
     * A getter, so each read goes to the Koin context live at that moment; a value kept across
     * tests would belong to a context already stopped.
     */
    private val prefs get() = GlobalContext.get().get<AppPreferences>()

    @After
    fun tearDown() {
        // Leaves no global Koin context behind, so the next test's app start begins with none.
        stopKoin()
    }

    /** Launches the launcher activity and follows it to the main screen. */
    private fun startApp(): ActivityController<MainActivity> {
        // setup() takes the splash through create, start and resume; by then it is expected to
        // have finished itself and started MainActivity.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        assertTrue(splash.isFinishing)
        assertEquals(MainActivity::class.java.name, next.component?.className)
        // The splash's own intent is handed on so MainActivity gets whatever it carries; idle()
        // then runs what the start posted to the main looper.
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().also { idle() }
    }

    /**
     * Moves the paused main looper's clock one second ahead and runs every task falling due in
     * that time, delayed posts included.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** Runs the drawer's slide animation frame by frame (nothing draws under Robolectric). */
    private fun settle(drawer: DrawerLayout) = repeat(60) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        drawer.computeScroll()
    }

    private fun <T : View> MainActivity.view(id: Int): T = findViewById(id)

    /**
     * The fragment now in the navigation host container, or null when it holds none.
     */
    private fun MainActivity.host(): Fragment? = supportFragmentManager.findFragmentById(R.id.navigation_host)

    /**
     * The last ConfirmDialog in the manager's fragment list, or null when none is there.
     */
    private fun MainActivity.confirmDialog() =
        supportFragmentManager.fragments.filterIsInstance<ConfirmDialog>().lastOrNull()

    private fun alertMessage(dialog: Dialog) = dialog.findViewById<TextView>(android.R.id.message).text.toString()

    @Test
    fun appStartsOnTheLandingScreenWithToolbarAndDrawer() {
        val activity = startApp().get()
        // Starting the app is expected to have started the Koin context that prefs and the
        // navigator are read from.
        assertNotNull(GlobalContext.getOrNull())
        assertTrue(activity.supportActionBar != null)
        assertFalse(activity.view<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(GravityCompat.START))
        // The navigator Koin gives is joined to this activity's fragments.
        assertTrue(activity.host() is LandingFragment)
        // The landing screen gets an active_order argument, false on a plain start and true after
        // showLanding(true) below.
        assertFalse(activity.host()!!.requireArguments().getBoolean("active_order"))
        // Logged out: menu and offers are hidden, the rest of the drawer is shown.
        assertEquals(View.GONE, activity.view<View>(R.id.menu).visibility)
        assertEquals(View.VISIBLE, activity.view<View>(R.id.terms).visibility)
    }

    @Test
    fun backClosesTheDrawerThenAsksBeforeLeaving() {
        val activity = startApp().get()
        val drawer = activity.view<DrawerLayout>(R.id.drawerLayout)
        // The toolbar's navigation button opens the drawer.
        val toolbar = activity.view<Toolbar>(R.id.toolbarBinding)
        // The first ImageButton child of the toolbar is taken as its navigation button.
        toolbar.children.first { it is ImageButton }.performClick()
        settle(drawer)
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        // With the drawer open, the first back press only closes it and asks nothing.
        activity.onBackPressed()
        settle(drawer)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertNull(activity.confirmDialog())

        // With the drawer closed, back shows the exit confirmation, and its positive button
        // finishes the activity.
        activity.onBackPressed()
        idle()
        val dialog = activity.confirmDialog()!!
        assertEquals(activity.getString(R.string.exit_confirmation), dialog.requireView().findViewById<TextView>(R.id.messageText).text.toString())
        dialog.requireView().findViewById<Button>(R.id.positiveButton).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aRequiredUpdateIsPromptedOnTheMainScreenOnly() {
        val app = RuntimeEnvironment.getApplication()
        // A stored forced version of 150 is expected to bring up the prompt; the 149 stored
        // further down is expected to be dropped instead.
        AppPreferences(app).setForceUpdateVersion(150)
        val activity = startApp().get()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.force_update_prompt, activity.getString(R.string.app_name)), alertMessage(dialog))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // Accepting is expected to start a market intent for the app's package.
        assertNotNull(started(activity) { it.dataString == "market://details?id=com.quavebex.dominos" })
        // The splash, which ran first, showed no prompt of its own.
        assertEquals(1, ShadowDialog.getShownDialogs().size)

        AppPreferences(app).setForceUpdateVersion(149)
        // A second MainActivity, built without the splash intent; the test expects it to remove
        // the stored key from the preferences file.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertFalse(app.getSharedPreferences("dominosdominos.main", 0).contains("force_update_version"))
    }

    @Test
    fun aRootedDeviceGetsTheBlockingDialog() {
        // The test expects these build tags to make the app treat the device as rooted.
        ShadowBuild.setTags("test-keys")
        val activity = startApp().get()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.root_warning_msg), alertMessage(dialog))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun setLanguageRestartsInTheChosenLocale() {
        // setLanguage may change the default locale; the finally block puts the old one back for
        // later tests.
        val default = Locale.getDefault()
        try {
            val controller = startApp()
            controller.get().setLanguage("el")
            idle()
            // The activity is read from the controller again after the restart, and is expected to
            // use the el locale and show the landing screen again.
            val restarted = controller.get()
            assertEquals("el", restarted.resources.configuration.locales[0].language)
            assertTrue(restarted.host() is LandingFragment)
        } finally {
            Locale.setDefault(default)
        }
    }

    @Test
    fun drawerItemsNavigateByLoginState() {
        val activity = startApp().get()
        // Clicks a drawer item and then runs what the click posted.
        fun tap(id: Int) { activity.view<View>(id).performClick(); idle() }
        val fm = activity.supportFragmentManager

        // Logged out, the order item asks for a sign-in through the sheet added under the tag
        // SignInFragment.
        tap(R.id.order)
        assertNotNull(fm.findFragmentByTag("SignInFragment") as? SignInFragment)
        tap(R.id.legalNotice)
        assertTrue(activity.host() is WebLawsFragment)
        tap(R.id.authAction)
        // The logged-out auth action leads to the loyalty consent screen, checked by simple name
        // since the class is not imported here.
        assertEquals("LoyaltyConsentFragment", activity.host()!!.javaClass.simpleName)
        tap(R.id.phone)
        assertNotNull(started(activity) { it.action == Intent.ACTION_DIAL })

        // After signIn the menu item shows, an in-app message is flagged, and the same items lead
        // to other screens than before.
        backend.state.addUser("ann@example.com", "secret")
        assertTrue(signIn("ann@example.com", "secret"))
        assertEquals(View.VISIBLE, activity.view<View>(R.id.menu).visibility)
        assertTrue(prefs.hasInAppMessage())
        tap(R.id.order)
        assertEquals("HistoryFragment", activity.host()!!.javaClass.simpleName)
        tap(R.id.menu)
        assertEquals("TrackerFragment", activity.host()!!.javaClass.simpleName)
        tap(R.id.offers)
        assertEquals("MenuFragment", activity.host()!!.javaClass.simpleName)
        tap(R.id.account)
        assertEquals("GameFragment", activity.host()!!.javaClass.simpleName)
        tap(R.id.authAction)
        assertEquals("ProfileTabsFragment", activity.host()!!.javaClass.simpleName)
    }

    @Test
    fun rootScreensClearTheStackAndASheetIsShownOnce() {
        val activity = startApp().get()
        val navigator = GlobalContext.get().get<ScreenNavigator>()
        val fm: FragmentManager = activity.supportFragmentManager
        // Two showMenu calls leave two back stack entries; showTracker, a root screen, clears them
        // and leaves one; showLanding leaves none.
        navigator.showMenu()
        navigator.showMenu()
        idle()
        assertEquals(2, fm.backStackEntryCount)
        navigator.showTracker()
        idle()
        assertEquals(1, fm.backStackEntryCount)
        navigator.showLanding(true)
        idle()
        assertEquals(0, fm.backStackEntryCount)
        assertTrue(activity.host()!!.requireArguments().getBoolean("active_order"))

        // A second showSignIn while the sheet is up adds no second sheet.
        navigator.showSignIn()
        idle()
        navigator.showSignIn()
        idle()
        assertEquals(1, fm.fragments.count { it is SignInFragment })
    }

    @Test
    fun backPopsAScreenOnTheStack() {
        val activity = startApp().get()
        val navigator = GlobalContext.get().get<ScreenNavigator>()
        navigator.showMenu()
        idle()
        // Back pops the orders screen and leaves the menu in the host.
        navigator.showOrders()
        idle()
        activity.onBackPressed()
        idle()
        assertTrue(activity.host() is MenuFragment)
    }

    @Test
    fun backOnTheLandingWithNoEntryBelowGoesOnPastIt() {
        // There is nothing to assert; the test passes as long as the dispatcher's back call throws
        // nothing.
        startApp().get().onBackPressedDispatcher.onBackPressed()
        idle()
    }

    @Test
    fun theSessionIsWatchedOnceHoweverOftenLoadingStarts() {
        val activity = startApp().get()
        // Logged out, each start of loading notes the offline mode; a later sign-out notes it once more.
        fun notes() = activity.supportFragmentManager.fragments.count {
            it is ConfirmDialog && it.view?.findViewById<TextView>(R.id.messageText)?.text == activity.getString(R.string.offline_mode_tap)
        }
        // Two loading starts give two notes, one each.
        repeat(2) { activity.onLoadingStarted() }
        idle()
        assertEquals(2, notes())
        backend.state.addUser("ann@example.com", "secret")
        assertTrue(signIn("ann@example.com", "secret"))
        // Setting the login to "0" acts as a sign-out; the count goes from 2 to 3, not 4, so one
        // watcher saw it however often loading started.
        prefs.setLogin("0")
        idle()
        assertEquals(3, notes())
    }

    @Test
    fun aRebuiltScreenShowsItsMessageAgainButNotAConfirmation() {
        val controller = startApp()
        // This back press shows the exit confirmation.
        controller.get().onBackPressed()
        idle()
        assertNotNull(controller.get().confirmDialog())
        // After the activity is rebuilt the confirmation is gone.
        controller.recreate()
        idle()
        assertNull(controller.get().confirmDialog())
        // The offline note shown here is expected to come back after the next rebuild.
        controller.get().onLoadingStarted()
        idle()
        controller.recreate()
        idle()
        val message = controller.get().confirmDialog()!!.requireView().findViewById<TextView>(R.id.messageText).text.toString()
        assertEquals(controller.get().getString(R.string.offline_mode_tap), message)
    }
}
