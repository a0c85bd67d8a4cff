package baselist

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Lifecycle
import app.ui.dialog.BaseBottomSheetDialogFragment
import com.quavebex.dominos.ui.base.BasePresenter
import com.quavebex.dominos.ui.base.MvpView

/**
 * A sheet that lists things to pick from: the app's bottom sheet without a presenter of its own.
 * [onViewCreated] runs once the view exists; [close] dismisses the sheet.
 */
abstract class BaseListFragment : BaseBottomSheetDialogFragment<ViewDataBinding, MvpView, BasePresenter<MvpView>>() {
    private val noPresenter = object : BasePresenter<MvpView> {
        override fun attachView(view: MvpView, lifecycle: Lifecycle) = Unit
        override fun detachView() = Unit
    }

    override fun createPresenter(): BasePresenter<MvpView> = noPresenter

    abstract override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): ViewDataBinding

    open fun onViewCreated() {}

    override fun onViewReady() = onViewCreated()

    fun binding(): ViewDataBinding? = binding

    fun close() = dismiss()
}
