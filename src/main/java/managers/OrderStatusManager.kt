package managers

import android.app.Activity
import app.prefs.AppPreferences

/** What the app keeps when the tracker sees an order that has started. */
class OrderStatusManager {
    /** The order is on its way: the landing screen opens the tracker until it is not. */
    fun onOrderStarted(activity: Activity, prefs: AppPreferences?) {
        prefs?.setHasActiveOrder(true)
    }
}
