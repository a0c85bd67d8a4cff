package databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.quavebex.dominos.R

/** Binding of layout/basket_bar.xml: the basket's total and the button to the checkout. */
class BasketBarBinding private constructor(root: View) : ViewDataBinding(root) {
    val basketIcon: View = root.findViewById(R.id.basketIcon)
    val totalText: TextView = root.findViewById(R.id.totalText)
    val basketButton: View = root.findViewById(R.id.basketButton)

    companion object {
        fun bind(view: View) = BasketBarBinding(view)
    }
}
