/*
 * Base class for the menu tests: openMenu signs in through the auth repository, seeds one saved
 * address with store 101 and a noon clock, starts the app from the splash and walks the landing's
 * delivery card, address sheet and time step until the menu shows its tabs. The other helpers act
 * on that activity: clicks that idle the looper, pager pages found by tag, reading and tapping
 * rows in a page's list, the basket bar's total, and opening the checkout once pricing has
 * settled. activity and controller are set only by openMenu, so every helper needs it called
 * first; recreate replaces activity through the same controller.
 */
package com.quavebex.dominos.ui.main.menu
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import androidx.core.view.children
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.quavebex.dominos.R
import com.quavebex.dominos.ui.main.activity.MainActivity
import com.quavebex.dominos.ui.main.checkout.CheckoutFragment
import com.quavebex.dominos.ui.main.dialog.FiltersBottomDialog
import com.quavebex.dominos.ui.main.dialog.GenericBottomSheetDialog
import com.quavebex.dominos.ui.main.dialog.UpSellDialog
import com.quavebex.dominos.ui.main.productGroup.ProductGroupFragment
import com.quavebex.dominos.ui.splash.SplashActivity
import controllers.BasketController
import com.quavebex.dominos.io.repositories.basket.BasketRepository
import controllers.MenuController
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
import java.time.Duration
import app.prefs.AppPreferences
import backend.LandingState
import backend.StandInTest
import com.quavebex.dominos.io.models.profile.ProfileAddress
import com.quavebex.dominos.io.models.auth.SignInRequest
import com.quavebex.dominos.io.repositories.main.AuthRepository
import com.quavebex.dominos.ui.main.landing.LandingFragment
import com.quavebex.dominos.ui.main.landing.addresses.AddressesFragment
import com.quavebex.dominos.ui.main.timepicker.stepOne.StepOneFragment
import org.robolectric.RuntimeEnvironment
import java.time.LocalTime
import com.quavebex.dominos.io.repositories.main.SignInRequest as SignIn

/** The menu's tests' way in: from the app's start through the landing flow to the menu, and acting on its lists. */
abstract class MenuFlow : StandInTest() {
    /**
     * Set by openMenu and replaced by recreate; a helper that touches it before openMenu throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var activity: MainActivity
    protected lateinit var controller: org.robolectric.android.controller.ActivityController<MainActivity>
    protected val email = "ann@example.com"

    protected val menuController get() = GlobalContext.get().get<MenuController>()
    /**
     * Fetched on each read rather than stored, so it follows whatever basket the controller holds
     * at that moment.
     */
    protected val basket get() = GlobalContext.get().get<BasketController>().basket

    /**
     * Moves the main looper clock on by 500 ms and runs every task due by then.
     */
    protected fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    /** Past the click helper's interval, then the tap. */
    protected fun click(view: View) {
        idle()
        view.performClick()
        idle()
    }

    /** The checkout from the basket bar, once its own pricing is back (a later answer would overwrite a change made before it). */
    protected fun openCheckout(): CheckoutFragment {
        // The menu's pricings run side by side and may come back in any order: all of them first.
        val pricings = GlobalContext.get().get<BasketRepository>()
        // The response is captured only after pricing settles, so a change in identity below
        // proves a newer pricing answered.
        settled(pricings)
        val priced = GlobalContext.get().get<BasketController>().calculatedResponse()
        click(menu()!!.requireView().findViewById(R.id.basketButton))
        val sheet = shown<CheckoutFragment>()!!
        // Compared by identity with !==, so even an equal new response counts as the checkout's
        // own pricing.
        waitFor { GlobalContext.get().get<BasketController>().calculatedResponse() !== priced }
        // Settles again so no pricing still on its way can overwrite what the test then does on
        // the checkout.
        settled(pricings)
        return sheet
    }

    /**
     * From the app's start through the landing flow: signed in (with a name), delivery to the saved address of
     * store 101 (with phone, if given), ordered now; the menu is shown once its tabs are.
     */
    protected fun openMenu(phone: String? = null, tabs: Int = 5): MenuFragment {
        // Creates the account with names, signs in through the repository and records the login
        // before the activity exists, so the app starts signed in.
        backend.state.addUser(email, "secret", firstName = "Ann").lastName = "Lee"
        val auth = GlobalContext.get().get<AuthRepository>()
        finished(auth.liveDataPair().second) { auth.execute(RuntimeEnvironment.getApplication(), SignIn(SignInRequest(email, "secret"))) }
        GlobalContext.get().get<AppPreferences>().setLogin("1")
        // The single saved address belongs to store 101; when phone is given it is carried on the
        // address's profile, otherwise the address has none.
        backend.state.landing.addresses[email] = mutableListOf(LandingState.SavedAddress("a1", "101", "12 Oak Street", phone?.let { ProfileAddress(phone = it) }))
        backend.state.landing.clock = { LocalTime.of(12, 0) }
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The controller is kept so recreate can rebuild the same activity.
        controller = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
        activity = controller.get()
        waitFor { activity.supportFragmentManager.findFragmentById(R.id.navigation_host) is LandingFragment }
        click(activity.findViewById<View>(R.id.deliveryCard).findViewById(R.id.cardLayout))
        val sheet = shown<AddressesFragment>()!!
        val addresses = sheet.requireView().findViewById<RecyclerView>(R.id.addressesList)
        // Exactly one address row must be bound; the list is then laid out by hand so position 0
        // has a view holder.
        waitFor { addresses.adapter?.itemCount == 1 }
        addresses.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        addresses.layout(0, 0, 1000, addresses.measuredHeight)
        click(addresses.findViewHolderForAdapterPosition(0)!!.itemView)
        waitFor { shown<StepOneFragment>() != null }
        click(shown<StepOneFragment>()!!.requireView().findViewById(R.id.confirmButton))
        // tabs defaults to 5; a test with another menu passes its own count, and the wait lasts
        // until the tab layout reaches it.
        waitFor { menu()?.view?.findViewById<TabLayout>(R.id.tabLayout)?.tabCount == tabs }
        return menu()!!
    }

    /** The activity made again, as after a rotation: the fragment manager restores the screens. */
    protected fun recreate() {
        activity = controller.recreate().get()
        idle()
    }

    /**
     * Null whenever the host fragment is not the menu.
     */
    protected fun menu() = activity.supportFragmentManager.findFragmentById(R.id.navigation_host) as? MenuFragment

    /**
     * The last fragment of type T in the activity's own manager, or null; child managers are not
     * searched.
     */
    protected inline fun <reified T : Fragment> shown(): T? =
        activity.supportFragmentManager.fragments.filterIsInstance<T>().lastOrNull()

    /** The pager's page at position (0 deals, 1 pizzas, 2 sides, 3 drinks, 4 vegan). */
    protected fun page(position: Int): Fragment = activity.supportFragmentManager.findFragmentByTag("f$position")!!

    protected fun rows(fragment: Fragment): List<String> {
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Exactly 1000 by 4000, so every row that fits within that height is bound; rows past it
        // stay unbound and are not returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 4000)
        // A product row is read from productName; a row without one must have comboTitle, or the
        // lookup throws.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.productName ).let { v -> v?.text?.toString() ?: list.getChildAt(it).findViewById<TextView>(R.id.comboTitle).text.toString() } }
    }

    protected fun tapRow(fragment: Fragment, text: String) {
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Called only for its layout pass, so the rows below are bound.
        rows(fragment)
        (0 until list.childCount).map { list.getChildAt(it) }.first { row ->
            listOf(R.id.productName, R.id.comboTitle).any { row.findViewById<TextView>(it)?.text?.toString() == text }
        }.performClick()
        // Idles after the tap so what it opens or adds has run before the next step.
        idle()
    }

    /**
     * The bar total exactly as shown, such as Total: 9.50.
     */
    protected fun barTotal() = menu()!!.requireView().findViewById<TextView>(R.id.totalText).text.toString()
}
