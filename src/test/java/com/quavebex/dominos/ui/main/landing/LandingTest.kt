/*
 * Runs the landing screen end to end under Robolectric: each test seeds the backend's state
 * (users, saved addresses, placed orders, retired products, coupons and a clock), starts the
 * splash activity, then the main activity from the intent the splash fired, and drives the UI with
 * clicks that idle the main looper around each tap. Preferences, the menu controller and the
 * repositories come from the Koin GlobalContext, so what the assertions read is what the app
 * itself uses. The tests cover delivery and carry-out with their time steps, the store list and
 * map, a cleared address, location listener lifetime, reorders, banner links, signing in and an
 * active order. Tests that reach the menu end with backToTheLanding, which checks that coming back
 * shows no dialog.
 */
package com.quavebex.dominos.ui.main.landing

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.prefs.AppPreferences
import backend.LandingState
import backend.StandInTest
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputLayout
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.auth.SignInRequest
import com.quavebex.dominos.io.repositories.addresses.stores.StoreRepository
import com.quavebex.dominos.io.repositories.main.AuthRepository
import com.quavebex.dominos.ui.main.activity.MainActivity
import com.quavebex.dominos.ui.main.auth.signIn.SignInFragment
import com.quavebex.dominos.ui.main.dialog.ConfirmDialog
import com.quavebex.dominos.ui.main.dialog.DeliveryMethodDialog
import com.quavebex.dominos.ui.main.landing.addresses.AddressesFragment
import com.quavebex.dominos.ui.main.landing.addresses.stores.StoresFragment
import com.quavebex.dominos.ui.main.menu.MenuFragment
import com.quavebex.dominos.ui.main.profile.maps.StoreMapFragment
import com.quavebex.dominos.ui.main.timepicker.stepOne.StepOneFragment
import com.quavebex.dominos.ui.main.timepicker.stepTwo.StepTwoFragment
import com.quavebex.dominos.ui.main.tracker.TrackerFragment
import com.quavebex.dominos.ui.splash.SplashActivity
import controllers.MenuController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import resource.ResourceStatus
import java.time.Duration
import java.time.LocalTime
import com.quavebex.dominos.io.repositories.main.SignInRequest as SignIn

/** J9-J19: starting an order on the landing screen, from the app's start, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class LandingTest : StandInTest() {
    /**
     * Getters rather than stored values, so each read fetches from the current test's running
     * application and Koin context.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val prefs get() = GlobalContext.get().get<AppPreferences>()
    private val order get() = GlobalContext.get().get<MenuController>()
    private val email = "ann@example.com"

    /**
     * Signs in through the auth repository before any activity starts: adds the account, runs the
     * sign-in request and waits on the repository's live data for a reply, then records the login
     * in preferences so the app starts signed in.
     */
    private fun signIn() {
        backend.state.addUser(email, "secret")
        val auth = GlobalContext.get().get<AuthRepository>()
        val reply = finished(auth.liveDataPair().second) { auth.execute(app, SignIn(SignInRequest(email, "secret"))) }
        assertEquals(ResourceStatus.SUCCESS, reply.status)
        prefs.setLogin("1")
    }

    /**
     * Starts the app as a launch would: the splash runs and MainActivity is built from the intent
     * the splash started. The default ready check waits for the landing to be the host and for the
     * banners request to have come in; anActiveOrderJumpsToTheTracker passes its own check
     * instead.
     */
    private fun startApp(ready: (MainActivity) -> Boolean = { it.host() is LandingFragment && received("GET banners") }): MainActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // nextStartedActivity gives the intent the splash started, so whatever it carries reaches
        // MainActivity.
        val activity = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        waitFor { ready(activity) }
        // One more idle runs work queued by the last callbacks before the test acts on the
        // activity.
        idle()
        return activity
    }

    /** Past the click helper's interval, then the tap. */
    private fun click(view: View) {
        // The first idle moves the looper clock on; the second runs what the click posted, such as
        // a fragment transaction or a request.
        idle()
        view.performClick()
        idle()
    }

    /**
     * idleFor advances the main looper's clock by one second and runs every task due by then,
     * delayed posts included.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * Matches a request as its method and path joined by a space, such as GET banners; the query
     * is held apart from the path and is not part of this match.
     */
    private fun received(route: String) = backend.received.any { "${it.method} ${it.path}" == route }

    private fun MainActivity.host(): Fragment? = supportFragmentManager.findFragmentById(R.id.navigation_host)

    private fun MainActivity.landing() = host() as LandingFragment

    /**
     * The last fragment of type T in the activity's own manager that is still added; fragments
     * nested in child managers, such as the store map, are not searched.
     */
    private inline fun <reified T : Fragment> MainActivity.shown(): T? =
        supportFragmentManager.fragments.filterIsInstance<T>().lastOrNull { it.isAdded }

    private fun <T : View> Fragment.find(id: Int): T = requireView().findViewById(id)

    private fun text(fragment: Fragment, id: Int) = fragment.find<TextView>(id).text.toString()

    /** The list's rows once laid out (a sheet's window is not laid out by itself). */
    private fun rows(list: RecyclerView, positions: IntRange = 0 until list.adapter!!.itemCount): List<TextView> {
        // Exact width, bounded height, then layout at the measured height, so
        // findViewHolderForAdapterPosition has holders to give; a position not laid out returns
        // null and the assertion fails, and each row's item view must itself be a TextView or the
        // cast throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1000, list.measuredHeight)
        return positions.map { list.findViewHolderForAdapterPosition(it)!!.itemView as TextView }
    }

    /**
     * Back from the menu once its requests (the store's messages) are answered: the landing, once
     * its banners are in again, shows no dialog at all.
     */
    private fun backToTheLanding(activity: MainActivity) {
        // Waits for the menu's messages request and then for the store repository to settle, so no
        // answer comes in after the back press and changes the landing under the checks.
        waitFor { backend.received.any { it.path.endsWith("/messages") } }
        settled(GlobalContext.get().get<StoreRepository>())
        activity.onBackPressedDispatcher.onBackPressed()
        // The landing reloads on return; its loading view going to GONE marks the banners being in
        // again.
        waitFor { (activity.host() as? LandingFragment)?.view?.findViewById<View>(R.id.loadingView)?.visibility == View.GONE }
        idle()
        // Two checks, because a DialogFragment lives in the fragment manager while a plain dialog
        // is only seen through ShadowDialog.
        assertNull(activity.shown<DialogFragment>())
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
    }

    /**
     * Seeds two saved addresses for the account, each tied to a store id, listed a1 then a2 on the
     * backend.
     */
    private fun savedAddresses() {
        backend.state.landing.addresses[email] = mutableListOf(
            LandingState.SavedAddress("a1", "101", "12 Oak Street"),
            LandingState.SavedAddress("a2", "102", "5 Elm Road")
        )
    }

    /** Location on and allowed, with no fix yet. */
    private fun gpsOn(): LocationManager {
        // Grants fine location and enables the GPS provider on the shadow manager, but sets no
        // last known location, so anything wanting a fix keeps waiting.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        return manager
    }

    private fun located(latitude: Double, longitude: Double) {
        // Sets a last known GPS fix at the given coordinates, which the landing measures store
        // distances from.
        shadowOf(gpsOn()).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
        })
    }

    @Test
    fun deliveryToTheSelectedSavedAddressOrderedNowOpensTheMenu() {
        signIn()
        savedAddresses()
        // The stored selection points at the second address, so the card and the sheet must follow
        // it rather than list order.
        prefs.selectedAddressId = "a2"
        backend.state.landing.clock = { LocalTime.of(12, 0) }
        val activity = startApp()
        val landing = activity.landing()
        // J9/J15: the stored selected address is on the delivery card, and first in the sheet.
        waitFor { text(landing, R.id.addressText) == "5 Elm Road" }
        click(landing.find<View>(R.id.deliveryCard).findViewById(R.id.cardLayout))
        val sheet = activity.shown<AddressesFragment>()!!
        waitFor { (sheet.find<RecyclerView>(R.id.addressesList).adapter?.itemCount ?: 0) == 2 }
        val addresses = rows(sheet.find(R.id.addressesList))
        assertEquals(listOf("5 Elm Road", "12 Oak Street"), addresses.map { it.text.toString() })

        // Tapping the second row picks a1, which then replaces a2 as the stored selection.
        click(addresses[1])
        // J18: store 101 is open at noon, so step one offers "now".
        waitFor { activity.shown<StepOneFragment>() != null }
        // The delivery times request must name both the tapped address and the store it belongs
        // to.
        assertTrue(backend.received.any { it.path == "stores/times/delivery" && it.query == mapOf("addressId" to "a1", "storeId" to "101") })
        assertEquals("a1", prefs.selectedAddressId)
        click(activity.shown<StepOneFragment>()!!.find(R.id.confirmButton))
        // Confirming step one stores NOW as the selected time and keeps delivery as the method.
        assertEquals("NOW", order.selectedTime?.time)
        assertTrue(order.isDelivery())
        assertTrue(activity.host() is MenuFragment)
        backToTheLanding(activity)
    }

    @Test
    fun carryOutFromTheNearestStoresListPreviewedOnTheMapAtALaterTime() {
        located(37.9425, 23.6470)
        // At nine the store chosen later is not yet open, which sends the flow to step two further
        // on.
        backend.state.landing.clock = { LocalTime.of(9, 0) }
        val activity = startApp()
        val landing = activity.landing()
        // J9: the nearest store (Harbour, under half a km away: 0.0 km) is on the carry-out card.
        val carryoutCard = landing.find<View>(R.id.carryoutCard)
        waitFor { carryoutCard.findViewById<TextView>(R.id.addressText).text == "4 Quay Road" }
        assertEquals("0.0 km", carryoutCard.findViewById<TextView>(R.id.distanceText).text.toString())
        val motion = landing.find<MotionLayout>(R.id.motionLayout)
        // A swipe's frame near its end (MotionLayout tells its listeners from its draw pass, which
        // does not run here).
        motion.progress = 0.99f
        // fireTransitionChange is private, so reflection calls it to tell the listeners about
        // progress 0.99; the landing's listener then switches to carry-out and shows the store
        // confirm button.
        MotionLayout::class.java.getDeclaredMethod("fireTransitionChange").apply { isAccessible = true }.invoke(motion)
        assertFalse(order.isDelivery())
        assertEquals(View.VISIBLE, landing.find<View>(R.id.storeConfirmButton).visibility)

        // J16: the store list, nearest first, with the distances in whole km.
        click(carryoutCard.findViewById(R.id.cardLayout))
        val stores = activity.shown<StoresFragment>()!!
        // Waits for four rows and for the GET stores request, then idles so the list settles
        // before it is laid out.
        waitFor { (stores.find<RecyclerView>(R.id.storesList).adapter?.itemCount ?: 0) == 4 && received("GET stores") }
        idle()
        val rows = rows(stores.find(R.id.storesList))
        // Each row's text holds the store name on its first line and its distance on its last.
        assertEquals(listOf("Harbour", "Central Square", "Hillside", "North Park"), rows.map { it.text.lines().first() })
        assertEquals("8.0 km", rows[1].text.lines().last())

        // J17: the tapped store on the map stand-in, among every store's marker; select confirms it.
        click(rows[1])
        // The map is a child of the stores sheet and the Google map a child of the map, hence two
        // child managers; its map property gives the markers and camera moves read below.
        val map = stores.childFragmentManager.fragments.filterIsInstance<StoreMapFragment>().single()
        val googleMap = map.childFragmentManager.fragments.filterIsInstance<SupportMapFragment>().single().map
        waitFor { googleMap.markers.size == 4 }
        // The last camera move must centre on the tapped store's latitude, compared within 1e-9.
        assertEquals(37.9838, googleMap.cameraMoves.last().target.latitude, 1e-9)
        assertEquals("Central Square", text(map, R.id.tvStoreName))
        click(map.find(R.id.btnSelectStore))

        // J19: closed until 11:00, so step two: the notice, and a later slot picked.
        waitFor { activity.shown<StepTwoFragment>() != null }
        val stepTwo = activity.shown<StepTwoFragment>()!!
        assertEquals("The store is closed now. It takes orders from 11:00.", text(stepTwo, R.id.attentionText))
        click(stepTwo.find(R.id.timePicker))
        // The time picker opens an AlertDialog list whose first item is the opening slot, 11:00.
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("11:00", picker.listView.adapter.getItem(0))
        // Passes position and id 2 with no row view; the list's click listener gets position 2,
        // which the confirm turns into 11:30.
        picker.listView.performItemClick(null, 2, 2)
        click(stepTwo.find(R.id.confirmButton))
        assertEquals("11:30", order.selectedTime?.time)
        assertEquals("101", order.getStore()?.id)
        assertTrue(activity.host() is MenuFragment)

        // Back on the landing nothing asks for the delivery method.
        backToTheLanding(activity)
    }

    @Test
    fun anAddressTheLandingClearedIsNotOrderedTo() {
        signIn()
        savedAddresses()
        prefs.selectedAddressId = "a2"
        val activity = startApp()
        val landing = activity.landing()
        waitFor { text(landing, R.id.addressText) == "5 Elm Road" }
        // Signed out (as the session's end does): the landing clears the address, and confirming asks for one.
        prefs.clearSession()
        idle()
        // The address text falls back to the done string, read from resources so the test follows
        // that string's value.
        assertEquals(landing.getString(R.string.done), text(landing, R.id.addressText))
        click(landing.find(R.id.addressConfirmButton))
        assertTrue(activity.shown<AddressesFragment>() != null)
        // No time step opens and no delivery times request goes out, so the cleared address is
        // never used for an order.
        assertTrue(activity.shown<StepOneFragment>() == null && backend.received.none { it.path == "stores/times/delivery" })
    }

    @Test
    fun theStoreListWaitsForAFixOnlyWhileItIsOpen() {
        // Location is on but has no fix, so both the landing and the store list register listeners
        // and keep waiting.
        val manager = shadowOf(gpsOn())
        val activity = startApp()
        // The landing's own stores come first: it waits for a fix of its own once they are in.
        waitFor { received("GET stores") }
        settled(GlobalContext.get().get<StoreRepository>())
        // The landing's own listeners are the baseline: the stores sheet must add exactly one
        // while open and remove it when closed.
        val waiting = manager.locationUpdateListeners.size
        click(activity.landing().find<View>(R.id.carryoutCard).findViewById(R.id.cardLayout))
        val stores = activity.shown<StoresFragment>()!!
        waitFor { (stores.find<RecyclerView>(R.id.storesList).adapter?.itemCount ?: 0) == 4 }
        assertEquals(waiting + 1, manager.locationUpdateListeners.size)
        click(stores.find(R.id.backButton))
        assertNull(activity.shown<StoresFragment>())
        assertEquals(waiting, manager.locationUpdateListeners.size)
    }

    @Test
    fun aPartialReorderFromTheLastOrdersAsksFirstThenOpensTheMenu() {
        signIn()
        savedAddresses()
        backend.state.landing.clock = { LocalTime.of(12, 0) }
        // Order 7 holds one Margherita and two Garden; retiring garden makes the reorder report it
        // as missing.
        backend.state.landing.orders.add(LandingState.PlacedOrder(7, email, "101", "01/12/2026",
            listOf(LandingState.OrderItem("margherita", "Margherita", 1), LandingState.OrderItem("garden", "Garden", 2)), "21.50 €"))
        backend.state.landing.retiredProducts.add("garden")
        val activity = startApp()
        val landing = activity.landing()
        // J11: the last orders; a tap asks for the delivery method (J14).
        waitFor { landing.find<View>(R.id.historyLayout).visibility == View.VISIBLE }
        val history = rows(landing.find(R.id.historyList))
        // The history row joins date, item counts and total with middle dots, each item as count ×
        // name.
        assertEquals("01/12/2026 · 1 × Margherita, 2 × Garden · 21.50 €", history.single().text.toString())
        click(history.single())
        // The tap records the order id on the order controller before asking for the delivery
        // method.
        assertEquals(7, order.orderId)
        val dialog = activity.shown<DeliveryMethodDialog>()!!
        click(dialog.find(R.id.delivery))
        val sheet = activity.shown<AddressesFragment>()!!
        waitFor { (sheet.find<RecyclerView>(R.id.addressesList).adapter?.itemCount ?: 0) == 2 }
        click(rows(sheet.find(R.id.addressesList)).first())
        waitFor { activity.shown<StepOneFragment>() != null }
        click(activity.shown<StepOneFragment>()!!.find(R.id.confirmButton))

        // The garden pizza is off the menu: the app asks before going on without it.
        waitFor { activity.shown<ConfirmDialog>() != null }
        val confirm = activity.shown<ConfirmDialog>()!!
        // The message is the reorder confirmation string followed by the missing product's name on
        // its own line.
        assertEquals(activity.getString(R.string.reorder_confirmation) + "\nGarden", text(confirm, R.id.messageText))
        // The reorder request sends the order id as a JSON string, not a number.
        assertTrue(backend.received.any { it.path == "orders/reorder" && it.body.contains("\"orderId\":\"7\"") })
        click(confirm.find(R.id.positiveButton))
        assertTrue(activity.host() is MenuFragment)
    }

    @Test
    fun aBannerLinkOpensTheMenuAtTheCategoryItLinksTo() {
        signIn()
        savedAddresses()
        backend.state.landing.clock = { LocalTime.of(12, 0) }
        val activity = startApp()
        val pager = activity.landing().find<ViewPager2>(R.id.bannerPager)
        // All four banners must be in before paging.
        waitFor { pager.adapter?.itemCount == 4 }
        // J10: swiped to the third banner, which links to the sides; J14 asks for the delivery method.
        pager.setCurrentItem(2, false)
        // A ViewPager2 holds a RecyclerView as its first child; only position 2 is laid out and
        // read as the banner row.
        val banner = rows(pager.getChildAt(0) as RecyclerView, 2..2).single()
        assertEquals("Sides week", banner.text.toString())
        click(banner)
        click(activity.shown<DeliveryMethodDialog>()!!.find(R.id.delivery))
        val sheet = activity.shown<AddressesFragment>()!!
        waitFor { (sheet.find<RecyclerView>(R.id.addressesList).adapter?.itemCount ?: 0) == 2 }
        click(rows(sheet.find(R.id.addressesList)).first())
        waitFor { activity.shown<StepOneFragment>() != null }
        click(activity.shown<StepOneFragment>()!!.find(R.id.confirmButton))
        // The menu is ready once its tab layout has five tabs; the selected tab must be the
        // category the banner links to.
        waitFor { (activity.host() as? MenuFragment)?.view?.findViewById<TabLayout>(R.id.tabLayout)?.tabCount == 5 }
        val tabs = (activity.host() as MenuFragment).find<TabLayout>(R.id.tabLayout)
        assertEquals("Sides", tabs.getTabAt(tabs.selectedTabPosition)!!.customView!!.findViewById<TextView>(R.id.tabTitle).text.toString())
    }

    @Test
    fun signingInOnTheLandingShowsTheLastOrdersAndTheCouponCount() {
        // Seeds the account without signing in, so the sign-in goes through the UI.
        val user = backend.state.addUser(email, "secret")
        backend.state.landing.orders.add(LandingState.PlacedOrder(7, email, "101", "01/12/2026",
            listOf(LandingState.OrderItem("margherita", "Margherita", 1)), "8.00 €"))
        backend.state.landing.coupons[email] = mutableListOf("WELCOME", "FREEDRINK")
        val activity = startApp()
        // J11/J12: signed in from the drawer's "my orders" on the landing.
        click(activity.findViewById(R.id.order))
        val sheet = activity.shown<SignInFragment>()!!
        sheet.find<TextInputLayout>(R.id.userNameInput).editText!!.setText(email)
        sheet.find<TextInputLayout>(R.id.passwordInput).editText!!.setText("secret")
        // The button enables only once both fields are filled, so the test waits before tapping
        // it.
        waitFor { sheet.find<View>(R.id.signInButton).isEnabled }
        click(sheet.find(R.id.signInButton))
        val landing = activity.landing()
        val count = activity.findViewById<TextView>(R.id.couponCount)
        waitFor { landing.find<View>(R.id.historyLayout).visibility == View.VISIBLE && count.text.toString() == "2" }
        assertEquals("01/12/2026 · 1 × Margherita · 8.00 €", rows(landing.find(R.id.historyList)).single().text.toString())
        assertEquals(View.VISIBLE, count.visibility)
        // After signing in, the order controller holds the new account's id as its customer.
        assertEquals(user.id, order.customerId)
    }

    @Test
    fun anActiveOrderJumpsToTheTracker() {
        signIn()
        // An active order on the backend plus the active-order flag in preferences make the app
        // start on the tracker; the ready check passed to startApp is this test's whole assertion.
        backend.state.landing.orders.add(LandingState.PlacedOrder(8, email, "101", "16/12/2026", listOf(), "9.00 €", active = true))
        prefs.setHasActiveOrder(true)
        startApp { it.host() is TrackerFragment }
    }
}
