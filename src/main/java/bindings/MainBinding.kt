/*
 * Builds one binding over the whole main screen. inflate creates the layout, looks up the plain
 * views by id, and wraps the toolbar, loading overlay and drawer content in their own bindings
 * through bind.
 */
package bindings

import android.view.LayoutInflater
import android.view.View
import androidx.databinding.ViewDataBinding
import androidx.drawerlayout.widget.DrawerLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.quavebex.dominos.R

/** Binding of layout/main.xml: the drawer, the toolbar, the content host and the drawer panel. */
class MainBinding private constructor(
    val drawerLayout: DrawerLayout,
    val drawerContent: View,
    val toolbarBinding: ToolbarBinding,
    val swipeRefresh: SwipeRefreshLayout,
    val landingStatus: LandingStatusBinding,
    val content: DrawerContentBinding,
) : ViewDataBinding(drawerLayout) {
    companion object {
        fun inflate(inflater: LayoutInflater): MainBinding {
            // Inflated with no parent and left unattached. The cast requires the layout's root to
            // be a DrawerLayout, which also becomes the binding's root.
            val root = inflater.inflate(R.layout.main, null, false) as DrawerLayout
            return MainBinding(
                root,
                root.findViewById(R.id.drawerContent),
                ToolbarBinding.bind(root.findViewById(R.id.toolbarBinding)),
                root.findViewById(R.id.swipeRefresh),
                LandingStatusBinding.bind(root.findViewById(R.id.landingStatus)),
                DrawerContentBinding.bind(root.findViewById(R.id.content)),
            )
        }
    }
}
