/*
 * Hides the soft keyboard from an activity's window and opens the app's listing in a store, with a
 * web fallback for each store.
 */
package helpers

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {
    fun hideKeyboard(activity: Activity) {
        // With no focused view, the window's decor view still supplies a token.
        hide(activity, activity.currentFocus ?: activity.window?.decorView)
    }

    fun hide(activity: Activity, view: View?) {
        // A view not attached to a window has no token, and then nothing is hidden.
        val token = view?.windowToken ?: return
        activity.getSystemService(InputMethodManager::class.java)?.hideSoftInputFromWindow(token, 0)
    }

    /** Opens the app's page in the Play store, or on the web when no store app is there. */
    fun openPlayStore(activity: Activity) {
        val id = activity.packageName
        open(activity, "market://details?id=$id", "https://play.google.com/store/apps/details?id=$id")
    }

    fun openHuaweiStore(activity: Activity) {
        val id = activity.packageName
        open(activity, "appmarket://details?id=$id", "https://appgallery.huawei.com/#/app/$id")
    }

    private fun open(activity: Activity, storeUri: String, webUri: String) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(storeUri)))
        } catch (e: ActivityNotFoundException) {
            // Reached when no installed app handles the store scheme; the web link uses the same
            // package name.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(webUri)))
        }
    }
}
