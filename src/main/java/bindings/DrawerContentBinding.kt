/*
 * Holds the views of the drawer panel, each found once by id when bind is called on the panel's
 * root, plus the binding of the nested drawer menu. Every field has a non-null type, so an id
 * missing from the layout makes construction fail.
 */
package bindings

import android.view.View
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.quavebex.dominos.R

/** Binding of layout/drawer_content.xml: the drawer panel's items. */
class DrawerContentBinding private constructor(root: View) : ViewDataBinding(root) {
    val order: TextView = root.findViewById(R.id.order)
    val menu: TextView = root.findViewById(R.id.menu)
    val offers: TextView = root.findViewById(R.id.offers)
    val account: TextView = root.findViewById(R.id.account)
    val authAction: TextView = root.findViewById(R.id.authAction)
    val loyalty: TextView = root.findViewById(R.id.loyalty)
    val phone: TextView = root.findViewById(R.id.phone)
    val facebook: TextView = root.findViewById(R.id.facebook)
    val instagram: TextView = root.findViewById(R.id.instagram)
    val twitter: TextView = root.findViewById(R.id.twitter)
    val youtube: TextView = root.findViewById(R.id.youtube)
    val email: TextView = root.findViewById(R.id.email)
    val website: TextView = root.findViewById(R.id.website)
    /**
     * The nested menu is bound from its own root, the view found under drawerMenu.
     */
    val drawerMenu: DrawerMenuBinding = DrawerMenuBinding.bind(root.findViewById(R.id.drawerMenu))

    companion object {
        // The constructor is private, so bind is the only way to create one.
        fun bind(view: View) = DrawerContentBinding(view)
    }
}
