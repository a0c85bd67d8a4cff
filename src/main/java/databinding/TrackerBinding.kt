/*
 * Inflates the order tracker and exposes its views: a status image and title with an order-now
 * button, and an active-order block with five stage icons. It also holds a details block with
 * type, method, time, store, address, description, payment and total texts, plus an items section
 * with a toggle button, an arrow and a list. Every lookup runs once, in the constructor.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.quavebex.dominos.R

/** Binding of layout/tracker.xml: the order tracker. */
class TrackerBinding private constructor(root: View) : ViewDataBinding(root) {
    val statusImage: ImageView = root.findViewById(R.id.statusImage)
    val statusTitle: TextView = root.findViewById(R.id.statusTitle)
    val orderNowButton: Button = root.findViewById(R.id.orderNowButton)
    val activeOrderLayout: View = root.findViewById(R.id.activeOrderLayout)
    /**
     * The stage icons are declared in the order started, preparation, oven, quality control,
     * ready; each of these ids must name an AppCompatImageView or a subclass of it.
     */
    val startedIcon: AppCompatImageView = root.findViewById(R.id.startedIcon)
    val preparationIcon: AppCompatImageView = root.findViewById(R.id.preparationIcon)
    val ovenIcon: AppCompatImageView = root.findViewById(R.id.ovenIcon)
    val qualityControlIcon: AppCompatImageView = root.findViewById(R.id.qualityControlIcon)
    val readyIcon: AppCompatImageView = root.findViewById(R.id.readyIcon)
    val profileDetailText: TextView = root.findViewById(R.id.profileDetailText)
    val detailsView: View = root.findViewById(R.id.detailsView)
    val orderTypeText: TextView = root.findViewById(R.id.orderTypeText)
    val orderMethodText: TextView = root.findViewById(R.id.orderMethodText)
    val deliveryTimeText: TextView = root.findViewById(R.id.deliveryTimeText)
    /**
     * Labels and values are separate views (storeLabel beside storeText, paymentMethodLabel beside
     * paymentMethodText), so each one can be changed or hidden on its own.
     */
    val storeLabel: TextView = root.findViewById(R.id.storeLabel)
    val storeText: TextView = root.findViewById(R.id.storeText)
    val addressText: TextView = root.findViewById(R.id.addressText)
    val descriptionText: TextView = root.findViewById(R.id.descriptionText)
    val paymentMethodLabel: TextView = root.findViewById(R.id.paymentMethodLabel)
    val paymentMethodText: TextView = root.findViewById(R.id.paymentMethodText)
    val totalText: TextView = root.findViewById(R.id.totalText)
    val itemsLayout: View = root.findViewById(R.id.itemsLayout)
    val itemsToggleButton: Button = root.findViewById(R.id.itemsToggleButton)
    val itemsArrow: ImageView = root.findViewById(R.id.itemsArrow)
    val itemsRecyclerView: RecyclerView = root.findViewById(R.id.itemsRecyclerView)

    companion object {
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) =
            TrackerBinding(inflater.inflate(R.layout.tracker, container, attachToParent))
    }
}
