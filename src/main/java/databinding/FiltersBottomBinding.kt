/*
 * Inflates the filter sheet and keeps its header title, its cancel and apply buttons and the
 * filters list. Nothing here sets the list's adapter.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.quavebex.dominos.R

/** Binding of layout/filters_bottom.xml: the filter sheet. */
class FiltersBottomBinding private constructor(root: View) : ViewDataBinding(root) {
    val headerTitle: TextView = root.findViewById(R.id.headerTitle)
    val headerCancelButton: View = root.findViewById(R.id.headerCancelButton)
    val filterApplyButton: View = root.findViewById(R.id.filterApplyButton)
    val filtersRecycler: RecyclerView = root.findViewById(R.id.filtersRecycler)

    companion object {
        // If attachToParent is true and a container is given, LayoutInflater returns the
        // container. The binding's root is then the container, and the lookups search all of it.
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) =
            FiltersBottomBinding(inflater.inflate(R.layout.filters_bottom, container, attachToParent))
    }
}
