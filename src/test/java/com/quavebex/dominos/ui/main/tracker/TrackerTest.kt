/*
 * Robolectric tests of the order tracker and the order history, starting the app from its splash
 * screen. Each test seeds backend.state.landing with users, placed orders and its clocks, and
 * signs in through AuthRepository before the app starts. It then builds SplashActivity and the
 * MainActivity it launches. Time is moved on by idling the main looper for set durations, which
 * runs the tracker's timed polls. Checks read the hosted fragment's views and count requests in
 * backend.received by method and path. The last test checks Order's derived values directly,
 * without any screen.
 */
package com.quavebex.dominos.ui.main.tracker

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.prefs.AppPreferences
import backend.LandingState.OrderItem
import backend.LandingState.PlacedOrder
import backend.StandInTest
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.auth.SignInRequest
import com.quavebex.dominos.io.models.tracker.Order
import com.quavebex.dominos.io.repositories.main.AuthRepository
import com.quavebex.dominos.ui.main.activity.MainActivity
import com.quavebex.dominos.ui.main.dialog.DeliveryMethodDialog
import com.quavebex.dominos.ui.main.landing.LandingFragment
import com.quavebex.dominos.ui.main.profile.history.HistoryFragment
import com.quavebex.dominos.ui.splash.SplashActivity
import controllers.MenuController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import resource.ResourceStatus
import kotlinx.coroutines.job
import java.time.Duration
import java.time.Instant
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import com.quavebex.dominos.io.repositories.main.SignInRequest as SignIn

/** J37 and J38: tracking the placed order and the order history, from the app's start; N7's rules. */
@RunWith(RobolectricTestRunner::class)
class TrackerTest : StandInTest() {
    /**
     * A getter rather than a stored value, so it reads Koin's current instance each time it is
     * used.
     */
    private val prefs get() = GlobalContext.get().get<AppPreferences>()
    private val email = "ann@example.com"

    private fun signIn() {
        backend.state.addUser(email, "secret")
        val auth = GlobalContext.get().get<AuthRepository>()
        // finished waits for the repository's live data to report the result of execute.
        val reply = finished(auth.liveDataPair().second) { auth.execute(RuntimeEnvironment.getApplication(), SignIn(SignInRequest(email, "secret"))) }
        assertEquals(ResourceStatus.SUCCESS, reply.status)
        // The login flag is set in prefs so the app starts signed in; signIn must run before
        // startApp.
        prefs.setLogin("1")
    }

    private fun startApp(ready: (MainActivity) -> Boolean = { it.host() is LandingFragment }): MainActivity {
        // MainActivity is built from the intent the splash started, so it opens the way the splash
        // opens it.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val activity = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        // By default the start counts as ready once the landing fragment is hosted.
        waitFor { ready(activity) }
        idle()
        return activity
    }

    /**
     * idleFor moves the main looper's clock forward and runs every delayed task that falls due,
     * one second by default.
     */
    private fun idle(seconds: Long = 1) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * Idling before and after the click lets pending UI work and the click's follow-up run.
     */
    private fun click(view: View) {
        idle()
        view.performClick()
        idle()
    }

    private fun MainActivity.host(): Fragment? = supportFragmentManager.findFragmentById(R.id.navigation_host)

    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    private fun Fragment.visible(id: Int) = requireView().findViewById<View>(id).visibility == View.VISIBLE

    private fun rows(list: RecyclerView): List<String> {
        // The list is measured 1000 px wide and at most 4000 px tall, then laid out, so its items
        // get view holders. An item outside that height would have no holder and fail the !!.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1000, list.measuredHeight)
        return (0 until list.adapter!!.itemCount).map { (list.findViewHolderForAdapterPosition(it)!!.itemView as TextView).text.toString() }
    }

    /**
     * Routes are compared as "METHOD path", for example "GET orders/status".
     */
    private fun received(route: String) = backend.received.count { "${it.method} ${it.path}" == route }

    @Test
    fun thePlacedOrderIsTrackedAndItsStatusMovesOnAsTheScreenPolls() {
        signIn()
        // The placed time comes from Calendar, which is the clock the app reads the time left by.
        val placed = java.util.Calendar.getInstance().toInstant() // the clock the app reads the time left by (the JDK's Calendar)
        // backend.state.landing.now is a lambda, so changing it later moves the order's status on.
        backend.state.landing.now = { placed }
        backend.state.landing.place(email, "101", listOf(OrderItem("margherita", "Margherita", 2)), "18.00 €", "D", "12 Oak Street", "Cash")
        // Nothing is stored as active before the app has read the order.
        assertFalse(prefs.hasActiveOrder())
        // The drawer's "menu" item opens the tracker.
        val activity = startApp()
        click(activity.findViewById(R.id.menu))
        val tracker = activity.host() as TrackerFragment
        // The first status read happens when the screen opens.
        waitFor { tracker.text(R.id.statusTitle) == "We have received your order." }
        // A started order is remembered: the app opens on the tracker until it is done.
        assertTrue(prefs.hasActiveOrder())
        assertTrue(tracker.visible(R.id.activeOrderLayout))
        assertFalse(tracker.visible(R.id.orderNowButton))
        assertEquals("Total: 18.00 €", tracker.text(R.id.totalText))
        assertEquals("12 Oak Street", tracker.text(R.id.addressText))
        assertEquals("Central Square", tracker.text(R.id.storeText))
        assertEquals(activity.getString(R.string.delivery), tracker.text(R.id.orderTypeText))
        // Expected 35 minutes after placing, sent to the minute (HH:mm): the whole minutes left.
        assertTrue(tracker.text(R.id.deliveryTimeText), tracker.text(R.id.deliveryTimeText).matches(Regex("3[345]'")))
        // The items list is hidden until the toggle is tapped.
        click(tracker.requireView().findViewById(R.id.itemsToggleButton))
        assertEquals(listOf("2 × Margherita"), rows(tracker.requireView().findViewById(R.id.itemsRecyclerView)))

        // Six minutes on, the next poll (30 s after the screen opened) finds it in the oven.
        backend.state.landing.now = { placed.plus(Duration.ofMinutes(6)) }
        // 31 seconds passes the poll due 30 seconds after opening.
        idle(31)
        waitFor { tracker.text(R.id.statusTitle) == "Your order is in the oven." }
        // Two status requests so far: one on opening and one from the poll.
        assertEquals(2, received("GET orders/status"))

        // Done over an hour ago by the next poll: no order left to track, and the polls end.
        backend.state.landing.now = { placed.plus(Duration.ofMinutes(100)) }
        // Another 30 seconds brings the next poll.
        idle(30)
        waitFor { tracker.text(R.id.statusTitle) == activity.getString(R.string.your_next_order_here_is_waiting_for_you) }
        // A further 90 seconds would cover three more polls if polling continued.
        idle(90)
        // The view model's scope job has no children once the polling coroutine has ended.
        val polls = tracker.getViewModel<TrackerViewModel>().viewModelScope.coroutineContext.job
        waitFor { polls.children.none() }
        // Still three requests, so no poll ran after the order dropped out of tracking.
        assertEquals(3, received("GET orders/status"))
    }

    @Test
    fun withNoOrderOnItsWayTheTrackerSaysSoAndOrderNowGoesToTheLanding() {
        signIn()
        // Done and delivered more than an hour ago: no longer tracked.
        backend.state.landing.now = { Instant.now().minus(Duration.ofHours(2)) }
        backend.state.landing.place(email, "101", listOf(OrderItem("margherita", "Margherita", 1)), "9.00 €", "D", "12 Oak Street", "Cash")
        backend.state.landing.now = { Instant.now() }
        val activity = startApp()
        click(activity.findViewById(R.id.menu))
        val tracker = activity.host() as TrackerFragment
        // onRefresh triggers a status load, and finished waits for its reply.
        val reply = finished(tracker.getViewModel<TrackerViewModel>().orderState().second) { tracker.onRefresh() }
        assertEquals(ResourceStatus.SUCCESS, reply.status)
        idle()
        assertFalse(tracker.visible(R.id.activeOrderLayout))
        assertEquals(activity.getString(R.string.your_next_order_here_is_waiting_for_you), tracker.text(R.id.statusTitle))
        // With no active order, Order now leads to the landing.
        click(tracker.requireView().findViewById(R.id.orderNowButton))
        assertTrue(activity.host() is LandingFragment)
    }

    @Test
    fun theOrdersPlacedAreListedAndPickingOneStartsTheReorderOnTheLanding() {
        signIn()
        // The backend's time of day is fixed at 12:00.
        backend.state.landing.clock = { LocalTime.of(12, 0) }
        // An order with id 7 is added directly, with two items.
        backend.state.landing.orders.add(PlacedOrder(7, email, "101", "01/12/2026", listOf(OrderItem("margherita", "Margherita", 1), OrderItem("garden", "Garden", 2)), "21.50 €"))
        // A carry-out order placed now, with no address.
        backend.state.landing.place(email, "102", listOf(OrderItem("garden", "Garden", 1)), "9.00 €", "C", null, "Cash")
        val activity = startApp()
        // The drawer's "orders" item, signed in.
        click(activity.findViewById(R.id.order))
        val history = activity.host() as HistoryFragment
        val list = history.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { list.adapter?.itemCount == 2 }
        val today = java.time.LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))
        // Today's order is listed first, and each row joins its date, its items and its total with
        // " · ".
        assertEquals(listOf("$today · 1 × Garden · 9.00 €", "01/12/2026 · 1 × Margherita, 2 × Garden · 21.50 €"), rows(list))

        // Picking the order with id 7 opens the landing with the delivery-method dialog and sets
        // MenuController's orderId to 7.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle()
        assertTrue(activity.host() is LandingFragment)
        assertTrue(activity.supportFragmentManager.fragments.any { it is DeliveryMethodDialog })
        assertEquals(7, GlobalContext.get().get<MenuController>().orderId)
    }

    @Test
    fun anEmptyHistoryOnTheProfileTabOffersToOrderFromTheLanding() {
        signIn()
        val activity = startApp()
        // The drawer's account item, signed in, opens the profile; its third tab is the history.
        click(activity.findViewById(R.id.authAction))
        // The history tab is selected without animation.
        activity.findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(2, false)
        waitFor { activity.supportFragmentManager.fragments.any { it is HistoryFragment && it.isResumed } }
        val history = activity.supportFragmentManager.fragments.filterIsInstance<HistoryFragment>().single()
        // A user with no orders sees the empty state instead of the content.
        waitFor { history.visible(R.id.emptyStateView) }
        assertFalse(history.visible(R.id.contentView))
        // The retry button on the empty state goes to the landing.
        click(history.requireView().findViewById(R.id.retryButton))
        assertTrue(activity.host() is LandingFragment)
    }

    @Test
    fun orderRules() {
        // Only status, method and time are set; every other field is null.
        fun order(status: String? = "S", method: String? = "D", time: String? = null) =
            Order("1", status, null, null, null, null, null, method, time, null, null, null)
        // Any status, even an empty one, is an active order; none is not.
        assertTrue(order("").hasActiveOrder())
        assertFalse(order(null).hasActiveOrder())
        // Exact codes: "D" delivery, "C" carry-out, anything else neither.
        assertTrue(order(method = "D").isDelivery && !order(method = "D").isTakeaway)
        assertTrue(order(method = "C").isTakeaway && !order(method = "C").isDelivery)
        listOf("d", null).forEach { assertFalse(order(method = it).isDelivery || order(method = it).isTakeaway) }
        // The whole minutes left; none once passed; a time more than 12 hours gone is tomorrow's.
        val hhmm = DateTimeFormatter.ofPattern("HH:mm")
        val now = LocalTime.now()
        // Ten minutes ahead reads "10'" or "9'", since seconds pass before the check and only
        // whole minutes count.
        assertTrue(order(time = now.plusMinutes(10).format(hhmm)).deliveryTimeRemaining in setOf("9'", "10'"))
        // (Just after midnight, half an hour ago would read as tonight: midnight is the time passed then.)
        val passed = now.minusMinutes(30).takeIf { it < now } ?: LocalTime.MIDNIGHT
        // A passed time reads "0'".
        assertEquals("0'", order(time = passed.format(hhmm)).deliveryTimeRemaining)
        // Thirteen hours ago counts as tomorrow's time: 24 h − 13 h = 11 h, which is 660 minutes,
        // or 659 once seconds have passed.
        assertTrue(order(time = now.minusHours(13).format(hhmm)).deliveryTimeRemaining in setOf("659'", "660'"))
        // A time that cannot be read gives an empty text.
        listOf("soon", "25:99", null).forEach { assertEquals("", order(time = it).deliveryTimeRemaining) }
    }
}
