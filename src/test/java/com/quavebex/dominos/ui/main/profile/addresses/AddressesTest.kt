package com.quavebex.dominos.ui.main.profile.addresses

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import backend.LandingState.SavedAddress
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.profile.ProfileAddress
import com.quavebex.dominos.ui.main.auth.AuthFlowTest
import com.quavebex.dominos.ui.main.auth.signIn.SignInFragment
import com.quavebex.dominos.ui.main.dialog.GenericBottomSheetDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J46-J50: the profile's addresses and information tabs, opened from the drawer after signing in. */
@RunWith(RobolectricTestRunner::class)
class AddressesTest : AuthFlowTest() {
    private val email = "ann@example.com"

    /** Starts the app, signs ann in on the sign-in sheet, opens the profile and turns to the tab at position. */
    private inline fun <reified T : Fragment> openTab(position: Int): T {
        backend.state.addUser(email, "Secret#123", firstName = "Ann")
        val sheet = openSignIn()
        sheet.type(R.id.userNameInput, email)
        sheet.type(R.id.passwordInput, "Secret#123")
        waitFor { sheet.v<View>(R.id.signInButton).isEnabled }
        sheet.tap(R.id.signInButton)
        waitFor { prefs.isLoggedIn() && activity.supportFragmentManager.fragments.none { it is SignInFragment } }
        activity.findViewById<View>(R.id.authAction).performClick()
        waitFor { activity.findViewById<ViewPager2>(R.id.viewPager) != null }
        activity.findViewById<ViewPager2>(R.id.viewPager).currentItem = position
        return shown()
    }

    private fun RecyclerView.rows(): List<String> =
        (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.addressName).text.toString() }

    @Test
    fun savedAddressesAreListedAndOneIsDeletedAfterConfirming() {
        backend.state.landing.addresses[email] = mutableListOf(
            SavedAddress("a1", "101", "12 Market Street", ProfileAddress("a1", "Home", street = "Market Street", number = "12", area = "Centre")),
            SavedAddress("a2", "102", "4 Quay Road")
        )
        val fragment = openTab<AddressesFragment>(0)
        val list = fragment.v<RecyclerView>(R.id.addressesList)
        waitFor { list.childCount == 2 }
        assertEquals(listOf("Home\nMarket Street 12\nCentre", "4 Quay Road"), list.rows())

        list.getChildAt(0).findViewById<View>(R.id.deleteAddress).performClick()
        val dialog = shown<GenericBottomSheetDialog>(fragment.childFragmentManager)
        assertEquals("Remove this address?", dialog.v<TextView>(R.id.messageText).text.toString())
        dialog.tap(R.id.rightButton)
        waitFor { list.childCount == 1 }
        assertEquals(listOf("4 Quay Road"), list.rows())
        assertEquals(listOf("a2"), backend.state.landing.addresses[email]!!.map { it.id })
        assertEquals(1, backend.received.count { it.method == "DELETE" && it.path == "profile/addresses" })
    }
}
