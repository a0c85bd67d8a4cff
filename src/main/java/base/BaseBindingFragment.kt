package base

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import app.navigation.ScreenNavigator
import com.quavebex.dominos.ui.base.BaseActivity

/**
 * A fragment that shows one binding and needs no presenter: the pages of the menu pager.
 * setupViews runs once the view exists.
 */
abstract class BaseBindingFragment<B : ViewDataBinding> : Fragment() {
    private var binding: B? = null

    val fragmentContext: Context?
        get() = context

    abstract fun createBinding(inflater: LayoutInflater, container: ViewGroup?): B

    open fun setupViews() {}

    fun currentBinding(): B? = binding

    /** The hosting activity's navigator; null while detached. */
    fun getScreenNavigator(): ScreenNavigator? = (activity as? BaseActivity<*>)?.navigator

    /** The parcelable under key, or default when the bundle has none; default also gives its type. */
    fun getParcelableOrDefault(bundle: Bundle, key: String, default: Any): Any =
        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) bundle.getParcelable(key, default::class.java)
        else @Suppress("DEPRECATION") bundle.getParcelable(key)) ?: default

    /** Lays the page out again after its content changed. */
    fun notifyStateChanged() {
        binding?.root?.requestLayout()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        createBinding(inflater, container).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }
}
