/*
 * Robolectric tests that drive the profile's addresses and information tabs through the running
 * activity. Each test signs a user in on the sign-in sheet, opens the profile pager at a tab, and
 * then taps views and polls with waitFor. The checks cover what the screen shows, what
 * backend.state holds, and which requests appear in backend.received. The helpers share the
 * activity, backend and prefs inherited from AuthFlowTest, so openTab has to run before any screen
 * work because it creates the user and signs in. The add-address flow always runs inside the
 * EmptyAddressesFragment sheet: the search, its map and the detail form are looked up in that
 * sheet's child fragment manager.
 */
package com.quavebex.dominos.ui.main.profile.addresses

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Environment
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import backend.LandingState.SavedAddress
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.auth.AutoSignInResponse
import com.quavebex.dominos.io.models.profile.ProfileAddress
import com.quavebex.dominos.ui.main.auth.AuthFlowTest
import com.quavebex.dominos.ui.main.auth.signIn.SignInFragment
import com.quavebex.dominos.ui.main.dialog.GenericBottomSheetDialog
import com.quavebex.dominos.ui.main.profile.addresses.add.AddAddressFragment
import com.quavebex.dominos.ui.main.profile.addresses.detail.AddressDetailFragment
import com.quavebex.dominos.ui.main.profile.addresses.empty.EmptyAddressesFragment
import com.quavebex.dominos.ui.main.profile.details.ProfileDetailViewModel
import com.quavebex.dominos.ui.main.profile.information.ProfileInformationFragment
import com.quavebex.dominos.ui.main.profile.information.ProfileInformationViewModel
import com.quavebex.dominos.ui.main.profile.information.stores.StoresFragment
import com.quavebex.dominos.ui.main.web.dialog.WebPageDialog
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** J46-J50: the profile's addresses and information tabs, opened from the drawer after signing in. */
@RunWith(RobolectricTestRunner::class)
class AddressesTest : AuthFlowTest() {
    /**
     * The email is the sign-in name and also the key of backend.state.landing.addresses, so tests
     * seed and read a user's saved addresses under it.
     */
    private val email = "ann@example.com"

    /** Starts the app, signs ann in on the sign-in sheet, opens the profile and turns to the tab at position. */
    private inline fun <reified T : Fragment> openTab(position: Int): T {
        // The user is created on every call, so each test calls openTab once.
        backend.state.addUser(email, "Secret#123", firstName = "Ann")
        val sheet = openSignIn()
        sheet.type(R.id.userNameInput, email)
        sheet.type(R.id.passwordInput, "Secret#123")
        // Typing is followed by a wait until the button is enabled, so the tap lands on a live
        // button.
        waitFor { sheet.v<View>(R.id.signInButton).isEnabled }
        sheet.tap(R.id.signInButton)
        // Both conditions must hold: the login flag is set and the sign-in fragment has gone. Only
        // then does the later authAction tap act on a signed-in app.
        waitFor { prefs.isLoggedIn() && activity.supportFragmentManager.fragments.none { it is SignInFragment } }
        activity.findViewById<View>(R.id.authAction).performClick()
        // The pager exists only once the profile screen has opened.
        waitFor { activity.findViewById<ViewPager2>(R.id.viewPager) != null }
        // Callers pick the tab by position: 0 for addresses and 4 for information.
        activity.findViewById<ViewPager2>(R.id.viewPager).currentItem = position
        // The reified T chooses which shown fragment is returned, so the caller's type argument
        // must match the tab at that position.
        return shown()
    }

    /**
     * Reads only the laid-out child views, not the adapter's item count. A row's addressName text
     * can span several lines joined by "\n".
     */
    private fun RecyclerView.rows(): List<String> =
        (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.addressName).text.toString() }

    /** The information tab with its pages listed. */
    private fun openInformation(): ProfileInformationFragment = openTab<ProfileInformationFragment>(4).also { info ->
        waitFor { info.v<RecyclerView>(R.id.rvPages).childCount == 3 }
    }

    /** Answers the app's last permission request as the system does: its first permission granted or not. */
    private fun answerPermission(granted: Boolean) {
        // Uses the activity's most recent permission request, so this must be called after the app
        // has asked.
        val request = shadowOf(activity).lastRequestedPermission
        // Only the first requested permission is granted to the application; any others stay
        // denied.
        if (granted) shadowOf(activity.application).grantPermissions(request.requestedPermissions[0])
        // For example, a request for fine and coarse location answered with granted = true gives
        // [GRANTED, DENIED]; granted = false gives DENIED for both.
        val results = IntArray(request.requestedPermissions.size) { if (granted && it == 0) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        // The names and results go into the Intent extras that the activity's permission-result
        // dispatch reads.
        val answer = Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results)
        // dispatchRequestPermissionsResult is not public, so it is called by reflection with the
        // request code and the answer. This makes the activity's permission callbacks run as they
        // would after the system dialog.
        ReflectionHelpers.callInstanceMethod<Unit>(activity, "dispatchRequestPermissionsResult",
            ClassParameter.from(Int::class.javaPrimitiveType, request.requestCode), ClassParameter.from(Intent::class.java, answer))
        // Lets the work the answer starts run before the caller goes on.
        pause()
    }

    /**
     * Sets a last known GPS location for the app to read, without delivering a live location
     * update.
     */
    private fun locatedAt(latitude: Double, longitude: Double) {
        val manager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The provider is enabled as well, so reads of the GPS provider are not skipped as
        // disabled.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).also {
            it.latitude = latitude; it.longitude = longitude
        })
    }

    @Test
    fun infoPagesOpenAsWebPagesTheAllergensFileIsSavedAndTheStoreLocatorAsksForLocation() {
        val info = openInformation()
        val pages = info.v<RecyclerView>(R.id.rvPages)
        // The information tab lists exactly three pages, in this order.
        assertEquals(listOf("About us", "Loyalty programme", "Game terms"), (0 until 3).map { (pages.getChildAt(it) as TextView).text.toString() })
        pause()
        pages.getChildAt(0).performClick()
        val page = shown<WebPageDialog>()
        assertEquals("About us", page.v<TextView>(R.id.titleView).text.toString())
        // The page's HTML is loaded as data with a base URL rather than fetched from a link, so
        // the test compares the exact markup.
        assertEquals("<h1>About us</h1><p>Fresh dough every day.</p>", shadowOf(page.v<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data)
        // dismissNow removes the dialog at once, so the next taps reach the tab again.
        page.dismissNow()

        assertEquals("Allergens", info.v<TextView>(R.id.btNutritionInformation).text.toString())
        // The allergens PDF is expected under this name in the public Downloads directory.
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "allergens.pdf")
        info.tap(R.id.btNutritionInformation)
        // The download finishes asynchronously, so the test waits until the file exists.
        waitFor { saved.exists() }
        // ISO-8859-1 maps each byte to one character, so the binary PDF can be checked as text for
        // its header and a content string.
        val pdf = saved.readText(Charsets.ISO_8859_1)
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("(Margherita: Cheese)"))
        // The document is requested exactly once.
        assertEquals(1, backend.received.count { it.path == "docs/allergens.pdf" })

        // The locator opens only once the location permission is granted (the landing asked first: no).
        answerPermission(granted = false)
        // The store-locator button first asks for fine location as the first permission of its
        // request.
        info.tap(R.id.ivShare)
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        answerPermission(granted = false)
        // After a refusal the locator is not opened.
        assertTrue(activity.supportFragmentManager.fragments.none { it is StoresFragment })
        info.tap(R.id.ivShare)
        // A second tap, granted this time, opens the locator.
        answerPermission(granted = true)
        shown<StoresFragment>()
    }

    @Test
    fun storeLocatorShowsTheStoresWithTheirSchedulesAndMyLocation() {
        val info = openInformation()
        // Both location permissions are granted up front, so opening the locator makes no
        // permission request.
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // The device sits at a known last location, which the map shows as its own marker.
        locatedAt(37.98, 23.72)
        // No store list kept from the landing: the locator loads its own.
        activity.dialogManager.stores = null
        info.tap(R.id.ivShare)
        val locator = shown<StoresFragment>()
        val map = locator.childFragmentManager.fragments.filterIsInstance<SupportMapFragment>().single().map
        // Five markers are expected: four titled stores and one untitled marker at the device's
        // location.
        waitFor { map.markers.size == 5 }
        assertEquals(listOf("Central Square 12 Market Street", "Harbour 4 Quay Road", "North Park 88 Forest Avenue", "Hillside 7 Summit Lane"),
            map.markers.mapNotNull { it.title })
        assertEquals(LatLng(37.98, 23.72), map.markers.single { it.title == null }.position)
        // Exactly one stores request carried a storeId query parameter, and its value is "3".
        assertEquals("3", backend.received.single { it.path == "stores" && it.query["storeId"] != null }.query["storeId"])

        // Clicking a store's info window shows its schedule in a dialog: delivery hours, a blank
        // line, then carry-out hours.
        map.clickInfoWindow(map.markers.first { it.title == "Harbour 4 Quay Road" })
        assertEquals("Delivery\n11:00-23:00\n\nCarry-out\n11:00-23:00", dialogMessage())

        // My location: the map moves to where the device is now.
        locatedAt(38.0, 23.8)
        // The button reads the current last location; the camera's last move targets it at zoom
        // 12.
        locator.tap(R.id.locationButton)
        pause()
        assertEquals(LatLng(38.0, 23.8), map.cameraMoves.last().target)
        assertEquals(12f, map.cameraMoves.last().zoom)
    }

    @Test
    fun savedAddressesAreListedAndOneIsDeletedAfterConfirming() {
        // Seeds two addresses: a1 has ProfileAddress details, and a2 has only its text line.
        backend.state.landing.addresses[email] = mutableListOf(
            SavedAddress("a1", "101", "12 Market Street", ProfileAddress("a1", "Home", street = "Market Street", number = "12", area = "Centre")),
            SavedAddress("a2", "102", "4 Quay Road")
        )
        val fragment = openTab<AddressesFragment>(0)
        val list = fragment.v<RecyclerView>(R.id.addressesList)
        waitFor { list.childCount == 2 }
        // A row with details shows its friendly name, its street and number, and its area on
        // separate lines. A row without details shows the saved text.
        assertEquals(listOf("Home\nMarket Street 12\nCentre", "4 Quay Road"), list.rows())

        // Deleting asks first: the confirmation sheet opens in the addresses fragment's child
        // fragment manager.
        list.getChildAt(0).findViewById<View>(R.id.deleteAddress).performClick()
        val dialog = shown<GenericBottomSheetDialog>(fragment.childFragmentManager)
        assertEquals("Remove this address?", dialog.v<TextView>(R.id.messageText).text.toString())
        // The right button confirms. The row goes, the backend keeps only a2, and exactly one
        // DELETE is received.
        dialog.tap(R.id.rightButton)
        waitFor { list.childCount == 1 }
        assertEquals(listOf("4 Quay Road"), list.rows())
        assertEquals(listOf("a2"), backend.state.landing.addresses[email]!!.map { it.id })
        assertEquals(1, backend.received.count { it.method == "DELETE" && it.path == "profile/addresses" })
    }

    /** Opens the add-address sheet from the empty list and picks the first suggestion for typed. */
    private fun searchAndPick(typed: String): Pair<EmptyAddressesFragment, AddAddressFragment> {
        val fragment = openTab<AddressesFragment>(0)
        // Tapping add opens the EmptyAddressesFragment sheet, whose child manager hosts the
        // search.
        fragment.tap(R.id.addButton)
        val sheet = shown<EmptyAddressesFragment>()
        val search = shown<AddAddressFragment>(sheet.childFragmentManager)
        search.v<EditText>(R.id.searchInput).setText(typed)
        val suggestions = search.v<RecyclerView>(R.id.addressList)
        // Suggestions arrive asynchronously after the text changes.
        waitFor { suggestions.childCount > 0 }
        // The results show without the no-results text or the map's spinner.
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.noResultsView, R.id.progress).map { search.v<View>(it).visibility })
        // Picking a suggestion makes the search fill its input with the full address, which
        // callers wait for.
        suggestions.getChildAt(0).performClick()
        return sheet to search
    }

    /** The detail form's field at id: its text and whether it can be edited. */
    private fun Fragment.field(id: Int): Pair<String, Boolean> = v<com.google.android.material.textfield.TextInputLayout>(id).editText!!.let { it.text.toString() to it.isEnabled }

    @Test
    fun anAddressFoundBySearchIsCheckedForCoverageAndSavedThroughTheForm() {
        val (sheet, search) = searchAndPick("ermou 20")
        val input = search.v<EditText>(R.id.searchInput)
        // The chosen suggestion is written out as street and number, then postcode and area.
        waitFor { input.text.toString() == "Ermou 20, 10563 Syntagma" }
        // Save checks coverage for the picked address. A store delivers here, so the detail form
        // opens in the sheet.
        search.tap(R.id.saveButton)

        val form = shown<AddressDetailFragment>(sheet.childFragmentManager)
        // The four parts taken from the found address are filled in and disabled, so they cannot
        // be edited.
        assertEquals(listOf("Ermou" to false, "20" to false, "10563" to false, "Syntagma" to false),
            listOf(R.id.streetInput, R.id.numberInput, R.id.poCodeInput, R.id.areaInput).map { form.field(it) })
        form.type(R.id.nameInput, "Home")
        form.type(R.id.phoneInput, "6944123456")
        // Saving posts the address, closes the sheet and returns to the list.
        form.tap(R.id.saveButton)

        val list = shown<AddressesFragment>().v<RecyclerView>(R.id.addressesList)
        waitFor { list.childCount == 1 }
        assertEquals(listOf("Home\nErmou 20\nSyntagma"), list.rows())
        val saved = backend.state.landing.addresses[email]!!.single()
        // The saved address carries storeId "101" and the latitude of the found address.
        assertEquals("101" to 37.9765, saved.storeId to saved.details!!.latitude)
        assertTrue(activity.supportFragmentManager.fragments.none { it is EmptyAddressesFragment })
        // The form runs debounced checks, so time is allowed to pass before the test ends.
        pause() // the form's debounced checks settle before the next test
    }

    @Test
    fun aSavedAddressIsEditedWithItsStreetNumberPostcodeAndAreaLocked() {
        // Seeds one address with full details, phone and coordinates, so the form has every field
        // to show.
        backend.state.landing.addresses[email] = mutableListOf(SavedAddress("a1", "101", "Ermou 20", ProfileAddress("a1", "Home", "6944123456",
            street = "Ermou", number = "20", postalCode = "10563", area = "Syntagma", latitude = 37.9765, longitude = 23.7330)))
        val list = openTab<AddressesFragment>(0).v<RecyclerView>(R.id.addressesList)
        waitFor { list.childCount == 1 }
        // Tapping a row's name opens the form for editing inside the add sheet, not a separate
        // screen.
        list.getChildAt(0).findViewById<View>(R.id.addressName).performClick()

        val form = shown<AddressDetailFragment>(shown<EmptyAddressesFragment>().childFragmentManager)
        // Exactly one add sheet is open.
        assertEquals(1, activity.supportFragmentManager.fragments.count { it is EmptyAddressesFragment })
        // When editing, only the name stays editable; street, number, postcode and area are
        // locked.
        assertEquals(listOf("Home" to true, "Ermou" to false, "20" to false, "10563" to false, "Syntagma" to false),
            listOf(R.id.nameInput, R.id.streetInput, R.id.numberInput, R.id.poCodeInput, R.id.areaInput).map { form.field(it) })
        form.type(R.id.nameInput, "Work")
        form.type(R.id.floorInput, "3")
        form.tap(R.id.saveButton)

        // The list refreshes after the save, so the test waits for the new text as well as the row
        // count.
        waitFor { list.childCount == 1 && list.rows() == listOf("Work\nErmou 20\nSyntagma") }
        val saved = backend.state.landing.addresses[email]!!.single().details!!
        // The edit keeps id a1, updates the name and floor, and leaves the street as it was.
        assertEquals(listOf("a1", "Work", "3", "Ermou"), listOf(saved.id, saved.friendlyName, saved.floor, saved.street))
        // An edit is sent as exactly one PUT.
        assertEquals(1, backend.received.count { it.method == "PUT" && it.path == "profile/addresses" })
        pause()
    }

    @Test
    fun aMapPinAndTheDevicesLocationAreGeocodedToTheirAddresses() {
        // Permissions are granted on the application before the tab opens, so the sheet can use
        // location without asking.
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The provider is enabled but no last location is set, so the input stays empty until the
        // pin or a live update supplies one.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        openTab<AddressesFragment>(0).tap(R.id.addButton)
        val search = shown<AddAddressFragment>(shown<EmptyAddressesFragment>().childFragmentManager)
        val map = shown<SupportMapFragment>(search.childFragmentManager).map
        val input = search.v<EditText>(R.id.searchInput)
        pause()

        // A long press drops a pin whose coordinates are geocoded into the search input.
        map.performLongClick(LatLng(37.9791, 23.7481))
        waitFor { input.text.toString() == "Vasilissis Sofias 45, 11521 Kolonaki" }
        // A live location update then replaces the pin's address and moves the camera to the
        // device's position.
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 37.9411; longitude = 23.6441 })
        waitFor { input.text.toString() == "Akti Miaouli 10, 18538 Piraeus Port" }
        assertEquals(LatLng(37.9411, 23.6441), map.cameraPosition.target)
    }

    @Test
    fun aPositionKnownWhenTheSheetOpensMovesTheMapThereAndFillsItsAddress() {
        val addresses = openTab<AddressesFragment>(0)
        // Permission and last location are set after the tab opens but before the sheet does. The
        // sheet reads the position when it opens.
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        locatedAt(37.9411, 23.6441)
        addresses.tap(R.id.addButton)
        val search = shown<AddAddressFragment>(shown<EmptyAddressesFragment>().childFragmentManager)
        val input = search.v<EditText>(R.id.searchInput)
        // The known position is geocoded into the input without any tap on the map.
        waitFor { input.text.toString() == "Akti Miaouli 10, 18538 Piraeus Port" }
        assertEquals(LatLng(37.9411, 23.6441), shown<SupportMapFragment>(search.childFragmentManager).map.cameraPosition.target)
    }

    /** Coverage is checked on the map's address and again on the form's; the form asks for its required fields first. */
    @Test
    fun anAddressNoStoreDeliversToIsRefusedAndTheFormAsksForItsRequiredFields() {
        val notDelivered = "Sorry, no store delivers to this address yet."
        val (sheet, search) = searchAndPick("egnatia")
        val input = search.v<EditText>(R.id.searchInput)
        waitFor { input.text.toString() == "Egnatia 100, 54631 Kentro" }
        // No store delivers here: save shows the refusal and no form opens.
        search.tap(R.id.saveButton)
        assertEquals(notDelivered, dialogMessage())
        assertTrue(sheet.childFragmentManager.fragments.none { it is AddressDetailFragment })

        // Confirm opens the form despite the refusal, and here the street stays editable.
        search.tap(R.id.confirmButton)
        val form = shown<AddressDetailFragment>(sheet.childFragmentManager)
        assertEquals("Egnatia" to true, form.field(R.id.streetInput))
        // Saving with an empty name and phone marks both fields; the prefilled street has no
        // error.
        form.tap(R.id.saveButton)
        waitFor { form.error(R.id.nameInput) != null && form.error(R.id.phoneInput) != null }
        assertEquals(listOf("This field is required.", "Please enter a valid phone number.", null),
            listOf(form.error(R.id.nameInput), form.error(R.id.phoneInput), form.error(R.id.streetInput)))
        form.type(R.id.nameInput, "Office")
        form.type(R.id.phoneInput, "12")
        // Errors update after typing and may arrive later, so the test waits for the name error to
        // clear. A phone of "12" is still refused.
        waitFor { form.error(R.id.nameInput) == null }
        assertEquals(listOf(null, "Please enter a valid phone number."), listOf(form.error(R.id.nameInput), form.error(R.id.phoneInput)))

        form.type(R.id.phoneInput, "6944123456")
        form.tap(R.id.saveButton)
        // Once the form is valid, coverage is checked again on the form's address and refused, so
        // no POST is sent.
        assertEquals(notDelivered, dialogMessage())
        assertFalse(backend.received.any { it.method == "POST" && it.path == "profile/addresses" })
        pause()
    }

    @Test
    fun theSearchsBackButtonClosesTheAddAddressSheet() {
        openTab<AddressesFragment>(0).tap(R.id.addButton)
        // The search's back button closes the whole add sheet, not just the search.
        shown<AddAddressFragment>(shown<EmptyAddressesFragment>().childFragmentManager).tap(R.id.backButton)
        waitFor { activity.supportFragmentManager.fragments.none { it is EmptyAddressesFragment } }
    }

    /** "Search again" on the form goes back to the search; the next address with a store opens its form once. */
    @Test
    fun searchingAgainFromTheFormOpensTheNextAddressFoundOnce() {
        val (sheet, search) = searchAndPick("ermou 20")
        waitFor { search.v<EditText>(R.id.searchInput).text.toString() == "Ermou 20, 10563 Syntagma" }
        // The first save opens the form, and the sheet's title shows the detail step.
        search.tap(R.id.saveButton)
        shown<AddressDetailFragment>(sheet.childFragmentManager)
        assertEquals("Address details", sheet.v<TextView>(R.id.titleTextView).text.toString())
        // The sheet's submit button goes back to the search while the form is shown.
        sheet.tap(R.id.submitButton)
        shown<AddAddressFragment>(sheet.childFragmentManager).tap(R.id.saveButton)
        // Saving again makes a second coverage request by coordinates.
        waitFor { backend.received.count { it.path == "stores/by-coordinates" } == 2 }
        pause()
        // The form reopened after the second check, so the title reads the detail step again.
        assertEquals("Address details", sheet.v<TextView>(R.id.titleTextView).text.toString())
    }

    /** An automatic sign-in that asks for a manual one runs none of the requests waiting on it. */
    @Test
    fun anAutoSignInThatNeedsAManualOneRepeatsNoRequest() {
        // The reply asks for a manual sign-in and carries a function that counts its calls.
        var runs = 0
        val reply = AutoSignInResponse().apply { needsManualLogin = true; function = { runs++ } }
        val koin = GlobalContext.get()
        // The reply is fed straight to each observer of the three view models taken from Koin.
        // None may run the waiting function, so the count stays 0.
        koin.get<AddressesViewModel>().authResult.onChanged(reply)
        koin.get<ProfileDetailViewModel>().authResponse.onChanged(reply)
        koin.get<ProfileInformationViewModel>().authLiveData.onChanged(reply)
        assertEquals(0, runs)
    }
}
