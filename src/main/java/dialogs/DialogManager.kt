package dialogs

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

/**
 * The dialogs an activity has open.
 */
class DialogManager(private val activity: FragmentActivity) {
    /** Dismisses every dialog fragment the activity shows. */
    fun clearDialogs() {
        activity.supportFragmentManager.fragments
            .filterIsInstance<DialogFragment>()
            .forEach { it.dismissAllowingStateLoss() }
    }
}
