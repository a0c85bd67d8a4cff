package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.quavebex.dominos.R

/** Binding of layout/fragment_half_and_half.xml: the half-and-half sheet. */
class FragmentHalfAndHalfBinding private constructor(root: View) : ViewDataBinding(root) {
    val headerImage: ImageView = root.findViewById(R.id.headerImage)
    val arrowButton: View = root.findViewById(R.id.arrowButton)
    val content = HalfContentBinding(root.findViewById(R.id.content))
    val basketBar = HalfBasketBarBinding(root.findViewById(R.id.basketBar))
    val footer = HalfFooterBinding(root.findViewById(R.id.footer))

    companion object {
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) =
            FragmentHalfAndHalfBinding(inflater.inflate(R.layout.fragment_half_and_half, container, attachToParent))
    }
}

/** The choices: the info, the sizes, the dough and the two halves. */
class HalfContentBinding(root: View) : ViewDataBinding(root) {
    val title: TextView = root.findViewById(R.id.title)
    val description: TextView = root.findViewById(R.id.description)
    val pansizesRecycler: RecyclerView = root.findViewById(R.id.pansizesRecycler)
    val dough = HalfDoughBinding(root.findViewById(R.id.dough))
    val leftHalf = HalfSlotBinding(root.findViewById(R.id.leftHalf))
    val rightHalf = HalfSlotBinding(root.findViewById(R.id.rightHalf))
}

/** The dough: the chosen pan's name, the button that opens the list, and the list. */
class HalfDoughBinding(root: View) : ViewDataBinding(root) {
    val continueButton: View = root.findViewById(R.id.continueButton)
    val selections: TextView = root.findViewById(R.id.selections)
    val arrow: View = root.findViewById(R.id.arrow)
    val doughRecycler: RecyclerView = root.findViewById(R.id.doughRecycler)
}

/** One half: its title, the select/change action and the chosen product's card. */
class HalfSlotBinding(root: View) : ViewDataBinding(root) {
    val titleText: TextView = root.findViewById(R.id.titleText)
    val actionText: TextView = root.findViewById(R.id.actionText)
    val productCard = HalfCardBinding(root.findViewById(R.id.productCard))
}

class HalfCardBinding(root: View) : ViewDataBinding(root) {
    val productImage: ImageView = root.findViewById(R.id.productImage)
    val productName: TextView = root.findViewById(R.id.productName)
    val productDescription: TextView = root.findViewById(R.id.productDescription)
    val changeButton: Button = root.findViewById(R.id.changeButton)
}

/** The priced bar: the price and the add button. */
class HalfBasketBarBinding(root: View) : ViewDataBinding(root) {
    val basketPriceContainer: View = root.findViewById(R.id.basketPriceContainer)
    val basketPrice: TextView = root.findViewById(R.id.basketPrice)
    val addButton: View = root.findViewById(R.id.addButton)
}

/** The bar shown while the pizza is not complete. */
class HalfFooterBinding(root: View) : ViewDataBinding(root) {
    val footerButton: Button = root.findViewById(R.id.footerButton)
}
