/*
 * Inflates one row of a product group and keeps its check box, image, name, description and price.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.quavebex.dominos.R

/** Binding of layout/list_item_product_group.xml: one product of a product group. */
class ListItemProductGroupBinding private constructor(root: View) : ViewDataBinding(root) {
    val checkbox: CheckBox = root.findViewById(R.id.checkbox)
    /**
     * The four content fields drop the groupProduct prefix of their ids. For example, image is the
     * view with id groupProductImage, and name, description and price follow the same pattern.
     */
    val image: ImageView = root.findViewById(R.id.groupProductImage)
    val name: TextView = root.findViewById(R.id.groupProductName)
    val description: TextView = root.findViewById(R.id.groupProductDescription)
    val price: TextView = root.findViewById(R.id.groupProductPrice)

    companion object {
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) =
            ListItemProductGroupBinding(inflater.inflate(R.layout.list_item_product_group, container, attachToParent))
    }
}
