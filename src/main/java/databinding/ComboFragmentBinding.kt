/*
 * Binding for a menu page. inflate inflates combo_fragment, and the constructor then finds the
 * list and binds the two included sections with MenuSectionBinding.bind, each given its own root
 * view.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.quavebex.dominos.R

/** Binding of layout/combo_fragment.xml: a menu page's list, with the My Pizza and half-and-half entries above it. */
class ComboFragmentBinding private constructor(root: View) : ViewDataBinding(root) {
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)
    /**
     * Both sections use the same binding type, so their inner views are told apart only by the
     * root each one was bound from.
     */
    val pizzaSection: MenuSectionBinding = MenuSectionBinding.bind(root.findViewById(R.id.pizzaSection))
    val halfSection: MenuSectionBinding = MenuSectionBinding.bind(root.findViewById(R.id.halfSection))

    companion object {
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) =
            ComboFragmentBinding(inflater.inflate(R.layout.combo_fragment, container, attachToParent))
    }
}
