/*
 * Holds the drawer's four information text views, looked up once by id when bind wraps an inflated
 * view. Each field is non-null, so a missing id makes construction fail.
 */
package bindings

import android.view.View
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.quavebex.dominos.R

/** Binding of layout/drawer_menu.xml: the drawer's information section. */
class DrawerMenuBinding private constructor(root: View) : ViewDataBinding(root) {
    val infoSection: TextView = root.findViewById(R.id.infoSection)
    val legalNotice: TextView = root.findViewById(R.id.legalNotice)
    val dataPrivacy: TextView = root.findViewById(R.id.dataPrivacy)
    val terms: TextView = root.findViewById(R.id.terms)

    companion object {
        fun bind(view: View) = DrawerMenuBinding(view)
    }
}
