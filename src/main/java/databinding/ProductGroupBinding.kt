/*
 * Inflates the product group layout and holds its title, close and add controls and its group
 * list, each looked up once while the binding is built.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.quavebex.dominos.R

/** Binding of layout/product_group.xml: the product group chooser. */
class ProductGroupBinding private constructor(root: View) : ViewDataBinding(root) {
    val tvSizeName: TextView = root.findViewById(R.id.tvSizeName)
    val btnClose: View = root.findViewById(R.id.btnClose)
    val btnAdd: Button = root.findViewById(R.id.btnAdd)
    val rvProductGroups: RecyclerView = root.findViewById(R.id.rvProductGroups)

    companion object {
        // When attachToParent is true, inflate returns container itself, so every lookup searches
        // container's whole subtree and takes the first view with a matching id.
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) =
            ProductGroupBinding(inflater.inflate(R.layout.product_group, container, attachToParent))
    }
}
