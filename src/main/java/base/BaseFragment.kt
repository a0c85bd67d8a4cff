package base

import androidx.databinding.ViewDataBinding
import app.ui.dialog.BaseBottomSheetDialogFragment
import com.quavebex.dominos.ui.base.BasePresenter
import com.quavebex.dominos.ui.base.MvpView

/**
 * Base of the order screens shown as sheets over the menu (the checkout): a binding and a
 * presenter, the app's preferences, and closing the sheet.
 */
abstract class BaseFragment<K : ViewDataBinding, V : MvpView, T : BasePresenter<V>> :
    BaseBottomSheetDialogFragment<K, V, T>() {

    /** Closes this screen. */
    fun popBack() = dismiss()

    /** While a payment is under way the sheet cannot be dismissed. */
    open fun setPaymentVisibleState(visible: Boolean) {
        isCancelable = !visible
    }
}
