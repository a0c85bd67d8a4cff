/*
 * Inflates the delivery-method chooser and keeps its delivery option, carry-out option and cancel
 * button. All three are plain Views, so callers attach clicks rather than set text.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import com.quavebex.dominos.R

/** Binding of layout/delivery_method.xml: delivery or carry-out, and a cancel button. */
class DeliveryMethodBinding private constructor(root: View) : ViewDataBinding(root) {
    val delivery: View = root.findViewById(R.id.delivery)
    val carryOut: View = root.findViewById(R.id.carryOut)
    val headerCancelButton: View = root.findViewById(R.id.headerCancelButton)

    companion object {
        // The three lookups run in the constructor, straight after inflation.
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) =
            DeliveryMethodBinding(inflater.inflate(R.layout.delivery_method, container, attachToParent))
    }
}
