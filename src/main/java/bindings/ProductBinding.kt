/*
 * Binds the product sheet and its nested sections, so one inflate call yields the whole tree.
 * ProductBinding builds a ProductContentBinding, which builds a DoughBinding, plus two
 * ProductBarBinding instances for the add and edit bars. Every view is looked up once, during
 * construction. Non-null fields and child bindings fail at that point if their id is missing;
 * nullable fields become null instead.
 */
package bindings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.quavebex.dominos.R

/** Binding of layout/product.xml: the product sheet (image, choices, add or save bar). */
class ProductBinding private constructor(root: View) : ViewDataBinding(root) {
    val primaryImage: ImageView = root.findViewById(R.id.primaryImage)
    val secondaryImage: ImageView = root.findViewById(R.id.secondaryImage)
    val closeButton: View = root.findViewById(R.id.closeButton)
    val scrollView: NestedScrollView = root.findViewById(R.id.scrollView)
    val contentBinding = ProductContentBinding(root.findViewById(R.id.contentBinding))
    /**
     * Both bars share one binding class, so the title, price and button ids must exist under each
     * bar's view.
     */
    val addBasketBar = ProductBarBinding(root.findViewById(R.id.addBasketBar))
    val editBasketBar = ProductBarBinding(root.findViewById(R.id.editBasketBar))

    companion object {
        // When attachToParent is true the inflater returns the container itself, so the lookups
        // then search the whole container.
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) =
            ProductBinding(inflater.inflate(R.layout.product, container, attachToParent))
    }
}

/** The sheet's choices: name and description, sizes, dough, the inline extra and the toppings. */
class ProductContentBinding(root: View) : ViewDataBinding(root) {
    val infoSection: View = root.findViewById(R.id.infoSection)
    val productName: TextView = root.findViewById(R.id.productName)
    val productDescription: TextView = root.findViewById(R.id.productDescription)
    val sizesRecycler: RecyclerView = root.findViewById(R.id.sizesRecycler)
    val doughBinding = DoughBinding(root.findViewById(R.id.doughBinding))
    /**
     * The four inline-extra views are nullable, so a layout without them yields null here instead
     * of failing; callers must check them for null.
     */
    val inlineAddContainer: View? = root.findViewById(R.id.inlineAddContainer)
    val inlineAddTitle: TextView? = root.findViewById(R.id.inlineAddTitle)
    val inlineAddDescription: TextView? = root.findViewById(R.id.inlineAddDescription)
    val inlineAddButton: Button? = root.findViewById(R.id.inlineAddButton)
    val toppingsRecycler: RecyclerView = root.findViewById(R.id.toppingsRecycler)
}

/** The dough section: the chosen pan, the button that opens the list and the list. */
class DoughBinding(root: View) : ViewDataBinding(root) {
    /**
     * panSection is nullable like the inline extras; the other dough views must exist.
     */
    val panSection: View? = root.findViewById(R.id.panSection)
    val changePanButton: View = root.findViewById(R.id.changePanButton)
    val selections: TextView = root.findViewById(R.id.selections)
    val dropdownArrow: View = root.findViewById(R.id.dropdownArrow)
    val doughRecycler: RecyclerView = root.findViewById(R.id.doughRecycler)
}

/** The bottom bar: its title, the price and the button. */
class ProductBarBinding(root: View) : ViewDataBinding(root) {
    val basketTitle: TextView = root.findViewById(R.id.basketTitle)
    val basketPrice: TextView = root.findViewById(R.id.basketPrice)
    val basketButton: View = root.findViewById(R.id.basketButton)
}
