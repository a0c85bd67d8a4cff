package dialogs

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.quavebex.dominos.io.models.banners.BannerLink

/**
 * The dialogs an activity has open.
 */
class DialogManager(private val activity: FragmentActivity) {
    /** A banner link the menu follows when it opens. */
    private var pendingLink: BannerLink? = null

    fun getPendingLink(): BannerLink? = pendingLink

    fun clearPendingLink() {
        pendingLink = null
    }

    /** Dismisses every dialog fragment the activity shows. */
    fun clearDialogs() {
        activity.supportFragmentManager.fragments
            .filterIsInstance<DialogFragment>()
            .forEach { it.dismissAllowingStateLoss() }
    }
}
