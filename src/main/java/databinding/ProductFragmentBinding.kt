/*
 * Inflates the product picker and keeps its title, back button and list. Each is looked up once.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.quavebex.dominos.R

/** Binding of layout/product_fragment.xml: the product picker (title, back button, list). */
class ProductFragmentBinding private constructor(root: View) : ViewDataBinding(root) {
    val titleView: TextView = root.findViewById(R.id.titleView)
    val backButton: View = root.findViewById(R.id.backButton)
    /**
     * Only the view is looked up here. This binding attaches no adapter to it.
     */
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)

    companion object {
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) =
            ProductFragmentBinding(inflater.inflate(R.layout.product_fragment, container, attachToParent))
    }
}
