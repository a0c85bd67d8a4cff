package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.quavebex.dominos.R

/** Binding of layout/tab_item.xml: a category tab's picture and name. */
class TabItemBinding private constructor(root: View) : ViewDataBinding(root) {
    val icon: ImageView = root.findViewById(R.id.tabIcon)
    val title: TextView = root.findViewById(R.id.tabTitle)

    companion object {
        /** Attached to parent, the inflated root is parent itself; the tab's own view is its last child. */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): TabItemBinding {
            val view = inflater.inflate(R.layout.tab_item, parent, false)
            if (attachToParent) parent?.addView(view)
            return TabItemBinding(view)
        }
    }
}
