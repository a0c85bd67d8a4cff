/*
 * Checks AppPreferences against the preferences file it writes: stored opens that same file, so a
 * test can compare a typed getter with the raw string behind it. Every test gets a fresh
 * AppPreferences on the Robolectric application. tearDown stops Koin after each test, so the next
 * test's application can start its own context.
 */
package app.prefs

import android.content.SharedPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppPreferencesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = AppPreferences(app)
    /**
     * Values are read here by key, as strings, to show how the typed setters encode them.
     */
    private val stored = app.getSharedPreferences("dominosdominos.main", 0)

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun onlyLoginOneIsLoggedIn() {
        // Nothing is stored yet, so the user counts as logged out. Only the value "1" turns the
        // flag on, and "0" turns it off again.
        assertFalse(prefs.isLoggedIn())
        prefs.setLogin("1")
        assertTrue(prefs.isLoggedIn())
        prefs.setLogin("0")
        assertFalse(prefs.isLoggedIn())
    }

    @Test
    fun flagsAreStoredAsOneOrMinusOne() {
        // A flag is written as "1" for true. Passing null writes "-1", and "-1" reads back as
        // false, so the key stays in the file instead of being removed.
        assertFalse(prefs.hasActiveOrder())
        prefs.setHasActiveOrder(true)
        assertTrue(prefs.hasActiveOrder())
        assertEquals("1", stored.getString("has_active_order", null))
        prefs.setHasActiveOrder(null)
        assertFalse(prefs.hasActiveOrder())
        assertEquals("-1", stored.getString("has_active_order", null))
        // One call turns on both the general and the menu in-app message flags.
        prefs.enableInAppMessages()
        assertTrue(prefs.hasInAppMessage() && prefs.hasInAppMenuMessage())
    }

    @Test
    fun clearSessionResetsOnlyTheSession() {
        prefs.setLogin("1")
        prefs.socialLoginType = "google"
        prefs.openProfile = true
        prefs.selectedAddressId = "42"
        prefs.swapCounter = "3"
        // clearSession resets the login flag, the social login type, openProfile and the selected
        // address, and leaves swapCounter at "3", so not every stored value belongs to the
        // session.
        prefs.clearSession()
        assertFalse(prefs.isLoggedIn())
        assertEquals("-1", prefs.socialLoginType)
        assertEquals(false, prefs.openProfile)
        assertEquals("-1", prefs.selectedAddressId)
        assertEquals("3", prefs.swapCounter)
    }

    @Test
    fun textsDefaultToMinusOneAndBreaksBecomeNewLines() {
        // A text value that was never written reads as "-1". Setting it to null also writes "-1"
        // rather than deleting the key.
        assertEquals("-1", prefs.repetitiveCounter)
        prefs.repetitiveCounter = null
        assertEquals("-1", stored.getString("repetitive_counter", null))
        prefs.upsellCheckoutCounter = "2"
        prefs.upsellCheckoutCounter = null
        assertEquals("-1", prefs.upsellCheckoutCounter)
        // A "<br>" tag in the stored text comes back as a newline.
        prefs.accountValidationMessage = "a<br>b"
        assertEquals("a\nb", prefs.accountValidationMessage)
    }

    @Test
    fun forceUpdateVersionIsStoredEncodedAndClearedByTag() {
        assertNull(prefs.forceUpdateVersion)
        // The version reads back as the same Long, but the raw string differs from "150", so the
        // value is encoded before it is written. clearTag then removes the key itself.
        prefs.setForceUpdateVersion(150)
        assertEquals(150L, prefs.forceUpdateVersion)
        assertNotEquals("150", stored.getString("force_update_version", null))
        prefs.clearTag("force_update_version")
        assertFalse(stored.contains("force_update_version"))
    }

    @Test
    fun theListenerHearsLoginChanges() {
        val keys = mutableListOf<String?>()
        // The listener records every key it hears. After unregisterListener, the second setLogin
        // is not heard, so exactly one "login" is expected.
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key -> keys += key }
        prefs.registerListener(listener)
        prefs.setLogin("1")
        prefs.unregisterListener(listener)
        prefs.setLogin("0")
        assertEquals(listOf<String?>("login"), keys)
    }
}
