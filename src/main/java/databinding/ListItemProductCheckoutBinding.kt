package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.quavebex.dominos.R

/** Binding of layout/list_item_product_checkout.xml: one line of the basket on the checkout. */
class ListItemProductCheckoutBinding private constructor(root: View) : ViewDataBinding(root) {
    val content = ProductCheckoutContentBinding(root.findViewById(R.id.content))

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ListItemProductCheckoutBinding(inflater.inflate(R.layout.list_item_product_checkout, parent, attachToParent))
    }
}

/** Binding of layout/product_checkout_content.xml: the line's picture, texts, prices and quantity. */
class ProductCheckoutContentBinding(root: View) : ViewDataBinding(root) {
    val image: ImageView = root.findViewById(R.id.image)
    val imageHalf: ImageView = root.findViewById(R.id.imageHalf)
    val title: TextView = root.findViewById(R.id.title)
    val doughDescription: TextView = root.findViewById(R.id.doughDescription)
    val extraInfo: TextView = root.findViewById(R.id.extraInfo)
    val partyCutCheckbox: CheckBox = root.findViewById(R.id.partyCutCheckbox)
    val oldPrice: TextView = root.findViewById(R.id.oldPrice)
    val price: TextView = root.findViewById(R.id.price)
    val quantityControls = QuantityControlsBinding.bind(root.findViewById(R.id.quantityControls))
}

/**
 * Binding of layout/quantity_controls.xml: minus, the quantity, plus. The up-sell dialog reads the
 * same views as decrementButton, quantityText and incrementButton in quantityContainer.
 */
class QuantityControlsBinding private constructor(root: View) : ViewDataBinding(root) {
    val minus: View = root.findViewById(R.id.minus)
    val quantityLabel: TextView = root.findViewById(R.id.quantityLabel)
    val plus: View = root.findViewById(R.id.plus)
    val quantityContainer: View get() = root
    val decrementButton: View get() = minus
    val quantityText: TextView get() = quantityLabel
    val incrementButton: View get() = plus

    companion object {
        fun bind(view: View) = QuantityControlsBinding(view)
    }
}
