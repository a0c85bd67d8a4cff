package analytics

import android.util.Log

/**
 * Screen-view tracking. A plain local stand-in for an analytics service: each event goes to the log.
 */
class AnalyticsTracker {
    fun trackScreen(screenName: String) {
        Log.d(TAG, "screen_view $screenName")
    }

    fun trackCategory(category: String?) {
        Log.d(TAG, "category_view $category")
    }

    fun trackSocialLogin(type: String) {
        Log.d(TAG, "social_login $type")
    }

    /** The signed-in user the later events belong to. */
    fun setUserId(userId: String) {
        Log.d(TAG, "user_id $userId")
    }

    private companion object {
        const val TAG = "AnalyticsTracker"
    }
}
