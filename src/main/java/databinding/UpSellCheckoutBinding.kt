/*
 * Inflates the check-out offer and exposes its title and description, the offered items list, a
 * quantity control, and the get-it and cancel buttons.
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

/** Binding of layout/up_sell_checkout.xml: the check-out offer. */
class UpSellCheckoutBinding private constructor(root: View) : ViewDataBinding(root) {
    val titleText: TextView = root.findViewById(R.id.titleText)
    val descriptionText: TextView = root.findViewById(R.id.descriptionText)
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)
    /**
     * The included quantityControls view is wrapped by QuantityControlsBinding.bind rather than
     * kept as a plain view, so its inner controls are reached through this nested binding.
     */
    val quantityControls: QuantityControlsBinding = QuantityControlsBinding.bind(root.findViewById(R.id.quantityControls))
    val getItButton: Button = root.findViewById(R.id.getItButton)
    val cancelButton: Button = root.findViewById(R.id.cancelButton)

    companion object {
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) =
            UpSellCheckoutBinding(inflater.inflate(R.layout.up_sell_checkout, container, attachToParent))
    }
}
