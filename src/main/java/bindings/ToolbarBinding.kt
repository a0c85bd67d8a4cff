package bindings

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import com.quavebex.dominos.R

/** Binding of layout/toolbar.xml, whose root is the toolbar, with the count shown on it. */
class ToolbarBinding private constructor(val toolbar: Toolbar, val couponCount: TextView) : ViewDataBinding(toolbar) {
    companion object {
        fun bind(view: View) = ToolbarBinding(view as Toolbar, view.findViewById(R.id.couponCount))
    }
}
