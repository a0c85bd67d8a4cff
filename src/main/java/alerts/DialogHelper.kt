package alerts

import android.text.SpannableStringBuilder
import androidx.fragment.app.FragmentActivity
import com.quavebex.dominos.ui.main.dialog.ConfirmDialog

/**
 * Shows messages, errors and confirmations of one activity as [ConfirmDialog]s.
 */
class DialogHelper(private val activity: FragmentActivity) {

    fun showConfirm(message: String, showNegativeButton: Boolean, listener: ConfirmDialog.ConfirmListener?) {
        val dialog = ConfirmDialog(showNegativeButton, listener)
        ConfirmDialog.setMessage(message, dialog)
        val manager = activity.supportFragmentManager
        // A dialog cannot be added once the state is saved or the activity is going away.
        if (activity.isFinishing || manager.isStateSaved) return
        dialog.show(manager, TAG)
    }

    /** A message with a single button that closes it (and a second one when asked for). */
    fun showMessage(message: String, showNegativeButton: Boolean = false) {
        showConfirm(message, showNegativeButton, null)
    }

    fun showError(error: String) {
        showMessage(error)
    }

    /** A styled message with a single button that closes it. */
    fun showInfoDialog(message: SpannableStringBuilder) {
        if (activity.isFinishing || activity.supportFragmentManager.isStateSaved) return
        ConfirmDialog(message, false).show(activity.supportFragmentManager, TAG)
    }

    private companion object {
        const val TAG = "DialogHelper"
    }
}
