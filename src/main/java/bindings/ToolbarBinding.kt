package bindings

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding

/** Binding of layout/toolbar.xml, whose root is the toolbar. */
class ToolbarBinding private constructor(val toolbar: Toolbar) : ViewDataBinding(toolbar) {
    companion object {
        fun bind(view: View) = ToolbarBinding(view as Toolbar)
    }
}
