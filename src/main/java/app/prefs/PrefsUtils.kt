package app.prefs

import android.content.SharedPreferences

object PrefsUtils {
    /** Removes the value stored under the key [tag]. */
    fun clearByTag(prefs: SharedPreferences, tag: String) {
        prefs.edit().remove(tag).apply()
    }
}
