/*
 * Wraps one private SharedPreferences file in typed properties and flag methods for login state,
 * counters, in-app message switches and other app settings. Each accessor goes through readPref or
 * writePref, which branch on the reified type to pick the matching getter or putter, and each
 * write is committed by its own apply call. Most values are stored as strings, with "-1" meaning
 * unset or off and "1" meaning on, so the has* methods compare against "-1" instead of reading
 * booleans. The force-update version passes through ValueEncoder on both write and read.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import encoding.ValueEncoder

class AppPreferences(context: Context) {
    /**
     * Every property below passes through a null prefs as a null result
     * and skips writes.
     */
    private val prefs: SharedPreferences? = context.getSharedPreferences("dominosdominos.main", Context.MODE_PRIVATE)

    /**
     * These are the literal key names in the preferences file, so renaming one leaves values
     * stored earlier unreachable under the new name.
     */
    companion object {
        private const val KEY_LOGIN = "login"
        private const val KEY_OPEN_PROFILE = "open_profile"
        private const val KEY_HAS_ACTIVE_ORDER = "has_active_order"
        private const val KEY_FORCE_UPDATE_VERSION = "force_update_version"
        private const val KEY_REPETITIVE_COUNTER = "repetitive_counter"
        private const val KEY_SWAP_COUNTER = "swap_counter"
        private const val KEY_INLINE_COUNTER = "inline_counter"
        private const val KEY_UPSELL_CHECKOUT_COUNTER = "upsell_checkout_counter"
        private const val KEY_SOCIAL_LOGIN_TYPE = "sociallogintype"
        private const val KEY_IN_APP_MESSAGE_STATUS = "in_app_message"
        private const val KEY_SELECTED_ADDRESS_ID = "selected_address_id"
        private const val KEY_ACCOUNT_VALIDATION_STATUS = "has_account_validate"
        private const val KEY_ACCOUNT_VALIDATION_MSG = "account_validation_message"
        private const val KEY_IN_APP_MENU_MESSAGE_STATUS = "in_app_menu_message"
        private const val KEY_SHOW_NOTIFICATION_PERMISSION_STATUS = "has_show_notification_permision"
        private const val KEY_APP_VERSION = "app_version"
    }

    // Reads a value of the reified type; booleans always fall back to false.
    @Suppress("UNCHECKED_CAST")
    private inline fun <reified T : Any> readPref(prefs: SharedPreferences, key: String, defaultValue: T): T {
        // The branch is fixed by the type argument at each inlined call site, so a String default
        // such as "-1" selects getString, and any type that is neither listed nor a Set just
        // returns the default without reading.
        return when (T::class) {
            Boolean::class -> prefs.getBoolean(key, false) as T
            Float::class -> prefs.getFloat(key, defaultValue as Float) as T
            Int::class -> prefs.getInt(key, defaultValue as Int) as T
            Long::class -> prefs.getLong(key, defaultValue as Long) as T
            String::class -> prefs.getString(key, defaultValue as String) as T
            else -> if (defaultValue is Set<*>) {
                prefs.getStringSet(key, defaultValue as Set<String>) as T
            } else {
                defaultValue
            }
        }
    }

    // Writes a value of the reified type and applies the change asynchronously.
    @Suppress("UNCHECKED_CAST")
    private inline fun <reified T : Any> writePref(prefs: SharedPreferences, key: String, value: T?) {
        val editor = prefs.edit()
        // A type that is neither listed nor a Set falls through with nothing put, but apply still
        // runs on the empty edit.
        when (T::class) {
            Boolean::class -> editor.putBoolean(key, value as Boolean)
            Float::class -> editor.putFloat(key, value as Float)
            Int::class -> editor.putInt(key, value as Int)
            Long::class -> editor.putLong(key, value as Long)
            String::class -> editor.putString(key, value as String?)
            else -> if (value is Set<*>) editor.putStringSet(key, value as Set<String>)
        }
        editor.apply()
    }

    var openProfile: Boolean?
        get() {
            return prefs?.let {
                readPref(
                    it,
                    KEY_OPEN_PROFILE,
                    false
                )
            }
        }
        set(value) {
            prefs?.let { writePref(it, KEY_OPEN_PROFILE, value) }
        }

    val forceUpdateVersion: Long?
        get() {
            // The stored text is the ValueEncoder form written by setForceUpdateVersion, and the
            // decoded result is parsed with toLong. A null decode gives null, and a non-numeric
            // decoded string would throw NumberFormatException.
            val data = prefs?.let { readPref(it, KEY_FORCE_UPDATE_VERSION, "0") }
            return ValueEncoder.decode(data)?.toLong()
        }

    var repetitiveCounter: String?
        get() {
            var value = prefs?.let { readPref(it, KEY_REPETITIVE_COUNTER,"-1") }
            return value
        }
        set(value) {
            // Null is replaced by "-1" before writing (writePref would remove the key for a null
            // String).
            var value = value;
            // Calling equals(null) on a String? is true only when the value itself is null, so
            // null becomes "-1" while an empty string is written as it is.
            if (value.equals(null))
                value = "-1";
            prefs?.let { writePref(it, KEY_REPETITIVE_COUNTER, value) }
        }

    var swapCounter: String?
        get() {
            var value = prefs?.let { readPref(it, KEY_SWAP_COUNTER,"-1") }
            return value
        }
        set(value) {
            var value = value;
            if (value.equals(null))
                value = "-1";
            prefs?.let { writePref(it, KEY_SWAP_COUNTER, value) }
        }

    var inlineCounter: String?
        get() {
            var value = prefs?.let { readPref(it, KEY_INLINE_COUNTER,"-1") }
            return value
        }
        set(value) {
            var value = value;
            if (value.equals(null))
                value = "-1";
            prefs?.let { writePref(it, KEY_INLINE_COUNTER, value) }
        }

    var upsellCheckoutCounter: String?
        get() {
            var value = prefs?.let {
                readPref(
                    it,
                    KEY_UPSELL_CHECKOUT_COUNTER,
                    "-1"
                )
            }
            return value
        }
        set(value) {
            // Unlike the three counters above, null is passed straight through here. The getter
            // then returns the "-1" default because the key is gone.
            prefs?.let { writePref(it, KEY_UPSELL_CHECKOUT_COUNTER, value) }
        }

    var socialLoginType: String?
        get() {
            var value = prefs?.let { readPref(it, KEY_SOCIAL_LOGIN_TYPE,"-1") }
            return value
        }
        set(value) {
            prefs?.let { writePref(it, KEY_SOCIAL_LOGIN_TYPE, value) }
        }

    private val accountValidationStatus: String?
        get() = prefs?.let { readPref(it, KEY_ACCOUNT_VALIDATION_STATUS, "-1") }


    var accountValidationMessage: String?
        get() = prefs?.let { readPref(it, KEY_ACCOUNT_VALIDATION_MSG, "-1") }
        set(newMessage) {
            var newMessage = newMessage
            // Line breaks given as "<br>" become real newlines before storing, so "a<br>b" is
            // saved and later read back as "a\nb".
            newMessage = newMessage?.replace("<br>", "\n")
            prefs?.let { writePref(it, KEY_ACCOUNT_VALIDATION_MSG, newMessage) }
        }

    fun isLoggedIn(): Boolean {
        val value = prefs?.let { readPref(it, KEY_LOGIN, "0") }
        // Only the exact string "1" counts as logged in. An absent key reads as "0", and a null
        // prefs gives null, which never equals "1".
        return value.equals("1")
    }

    fun setLogin(loginFlag: String?) {
        prefs?.let { writePref(it, KEY_LOGIN, loginFlag) }
    }

    /**
     * The same listener instance must be passed to unregisterListener to remove it.
     */
    fun registerListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        this.prefs?.registerOnSharedPreferenceChangeListener(listener)
    }

    fun unregisterListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        this.prefs?.unregisterOnSharedPreferenceChangeListener(listener)
    }

    /**
     * Resets login, social login type, profile flag and selected address to their unset values
     * with four separate writes. Counters, message flags, account validation and the force-update
     * version keep their values.
     */
    fun clearSession() {
        setLogin("0")
        socialLoginType = "-1"
        openProfile = false
        selectedAddressId = "-1"
    }

    fun clearTag(tag: String) {
        this.prefs?.let { PrefsUtils.clearByTag(it, tag) }
    }

    /**
     * The version is written as the ValueEncoder encoding of its decimal text, for example the
     * encoding of "42" for 42, which forceUpdateVersion decodes back to a Long.
     */
    fun setForceUpdateVersion(version: Long) {
        prefs?.let {
            writePref(it, KEY_FORCE_UPDATE_VERSION, ValueEncoder.encode(version.toString()))
        }
    }

    fun setAppVersion(appVersion: String?) {
        prefs?.let { writePref(it, KEY_APP_VERSION, appVersion) }
    }

    fun hasActiveOrder(): Boolean {
        // Any stored value other than "-1" counts as true. When prefs is null the read gives null,
        // which differs from "-1", so this also returns true; the other has* checks below work the
        // same way.
        return !hasActiveOrder.equals("-1")
    }

    fun hasShowNotificationPermission(): Boolean {
        return !hasShowNotificationPermission.equals("-1")
    }

    fun hasAccountValidateSetting(): Boolean {
        return !accountValidationStatus.equals("-1")
    }

    /**
     * Backed by KEY_HAS_ACTIVE_ORDER, whose stored key is "has_active_order".
     */
    private val hasActiveOrder: String?
        get() = prefs?.let { readPref(it, KEY_HAS_ACTIVE_ORDER,"-1") }

    fun setHasActiveOrder(hasActiveOrderFlag: Boolean?) {
        // False and null both map to "-1", so only an explicit true stores "1"; the other flag
        // setters below follow the same mapping.
        var value = if (hasActiveOrderFlag == true) "1" else "-1";
        prefs?.let { writePref(it, KEY_HAS_ACTIVE_ORDER, value) }
    }

    fun setHasAccountValidateSetting(accountValidateFlag: Boolean?) {
        var value = if (accountValidateFlag == true) "1" else "-1";
        prefs?.let { writePref(it, KEY_ACCOUNT_VALIDATION_STATUS, value) }
    }

    private val hasShowNotificationPermission: String?
        get() {
            return prefs?.let {
                readPref(
                    it,
                    KEY_SHOW_NOTIFICATION_PERMISSION_STATUS,
                    "-1"
                )
            }
        }

    fun setHasShowNotificationPermission(hasShowNotificationPermissionFlag: Boolean?) {
        var value = if (hasShowNotificationPermissionFlag == true) "1" else "-1";
        prefs?.let { writePref(it, KEY_SHOW_NOTIFICATION_PERMISSION_STATUS, value) }
    }


    private val inAppMessage: String?
        get() {
            return prefs?.let {
                readPref(
                    it,
                    KEY_IN_APP_MESSAGE_STATUS,
                    "-1"
                )
            }
        }

    fun setInAppMessage(inAppMessageStatus: Boolean?) {
        var value = if (inAppMessageStatus == true) "1" else "-1";
        prefs?.let { writePref(it, KEY_IN_APP_MESSAGE_STATUS, value) }
    }

    fun hasInAppMessage(): Boolean {
        return !inAppMessage.equals("-1")
    }

    /**
     * Turns on both message switches with two independent writes, so registered listeners are told
     * of two separate key changes.
     */
    fun enableInAppMessages() {
        setInAppMessage(true)
        setInAppMenuMessage(true)
    }

    private val inAppMenuMessage: String?
        get() {
            return prefs?.let {
                readPref(
                    it,
                    KEY_IN_APP_MENU_MESSAGE_STATUS,
                    "-1"
                )
            }
        }

    fun setInAppMenuMessage(inAppMenuMessageStatus: Boolean?) {
        var value = if (inAppMenuMessageStatus == true) "1" else "-1";
        prefs?.let { writePref(it, KEY_IN_APP_MENU_MESSAGE_STATUS, value) }
    }


    fun hasInAppMenuMessage(): Boolean {
        return !inAppMenuMessage.equals("-1")
    }

    /**
     * The "-1" default is the same value clearSession writes, so a cleared session and an address
     * that was never set read the same.
     */
    var selectedAddressId: String?
        get() {
            var value = prefs?.let { readPref(it, KEY_SELECTED_ADDRESS_ID,"-1") }
            return value
        }
        set(value) {
            prefs?.let { writePref(it, KEY_SELECTED_ADDRESS_ID, value) }
        }
}
