/*
 * Inflates the order-history screen and keeps a content view, the list, an empty-state view and a
 * retry button. Each is looked up once, during construction.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.quavebex.dominos.R

/** Binding of layout/history.xml: the order history. */
class HistoryBinding private constructor(root: View) : ViewDataBinding(root) {
    val contentView: View = root.findViewById(R.id.contentView)
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)
    /**
     * Kept as a plain View, so only its visibility and clicks can be set without a cast.
     */
    val emptyStateView: View = root.findViewById(R.id.emptyStateView)
    val retryButton: Button = root.findViewById(R.id.retryButton)

    companion object {
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) =
            HistoryBinding(inflater.inflate(R.layout.history, container, attachToParent))
    }
}
