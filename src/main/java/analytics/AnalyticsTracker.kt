package analytics

import android.util.Log
import com.quavebex.dominos.io.models.menu.Menu
import com.quavebex.dominos.io.models.menu.Product
import com.quavebex.dominos.io.models.menu.getCategoryByProductId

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

    /** A product's sheet was seen, or (added) the product was put in the basket from it. */
    fun trackProductView(product: Product, menu: Menu, added: Boolean = false) {
        Log.d(TAG, "${if (added) "add_to_cart" else "view_item"} ${product.id} ${menu.getCategoryByProductId(product.id)?.name}")
    }

    /** The signed-in user the later events belong to. */
    fun setUserId(userId: String) {
        Log.d(TAG, "user_id $userId")
    }

    private companion object {
        const val TAG = "AnalyticsTracker"
    }
}
