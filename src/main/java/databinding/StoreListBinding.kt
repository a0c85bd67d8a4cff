/*
 * Binds the store chooser: the list screen's title, back and cancel buttons, loading overlay,
 * store list and selected-store header and container. It also binds the map fragment's name,
 * distance and address texts with its locate and select buttons, plus a bare binding for the
 * loading layout. The list binding builds that loading binding around an included view instead of
 * inflating it.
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

/** Binding of layout/store_list.xml: the store list and the selected store's map. */
class StoreListBinding private constructor(root: View) : ViewDataBinding(root) {
    val title: TextView = root.findViewById(R.id.title)
    val backButton: Button = root.findViewById(R.id.backButton)
    val cancelButton: Button = root.findViewById(R.id.cancelButton)
    /**
     * Not inflated separately: the included loadingLayout view is wrapped through
     * LoadingLayoutBinding's public constructor, so it stays part of this hierarchy.
     */
    val loadingLayout = LoadingLayoutBinding(root.findViewById(R.id.loadingLayout))
    val storesList: RecyclerView = root.findViewById(R.id.storesList)
    val selectedStoreHeader: View = root.findViewById(R.id.selectedStoreHeader)
    val selectedStoreContainer: View = root.findViewById(R.id.selectedStoreContainer)

    companion object {
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) =
            StoreListBinding(inflater.inflate(R.layout.store_list, container, attachToParent))
    }
}

/** Binding of layout/loading_layout.xml: a progress indicator. */
class LoadingLayoutBinding(root: View) : ViewDataBinding(root)

/** Binding of layout/fragment_store_map.xml: a store on the map, with its name and address. */
class FragmentStoreMapBinding private constructor(root: View) : ViewDataBinding(root) {
    val tvStoreName: TextView = root.findViewById(R.id.tvStoreName)
    val tvStoreDistance: TextView = root.findViewById(R.id.tvStoreDistance)
    val tvStoreAddress: TextView = root.findViewById(R.id.tvStoreAddress)
    /**
     * Looked up as a Button, so the view with this id must be a Button or a subclass of it, or
     * building the binding throws ClassCastException.
     */
    val fabLocate: Button = root.findViewById(R.id.fabLocate)
    val btnSelectStore: Button = root.findViewById(R.id.btnSelectStore)

    companion object {
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) =
            FragmentStoreMapBinding(inflater.inflate(R.layout.fragment_store_map, container, attachToParent))
    }
}
