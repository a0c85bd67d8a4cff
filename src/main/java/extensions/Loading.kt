package extensions

import android.content.Context
import android.view.View
import com.quavebex.dominos.R
import com.quavebex.dominos.ui.base.BaseActivity

/** Shows the activity's loading overlay, its background at the given alpha (0-255). */
fun Context.showLoading(alpha: Int) {
    val activity = this as? BaseActivity<*> ?: return
    activity.findViewById<View>(R.id.overlay)?.background?.alpha = alpha
    activity.setRefreshing(true)
}
