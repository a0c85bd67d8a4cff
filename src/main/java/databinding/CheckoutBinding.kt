/*
 * Bindings for the checkout screen. CheckoutBinding inflates the checkout layout, looks up its
 * views, and builds a small child binding for each included section from that section's root view.
 * The child bindings take an already inflated view and search only inside it, so each section's
 * ids are looked up within that section alone.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.quavebex.dominos.R

/** Binding of layout/checkout.xml: the basket's lines and total, the swap offer, how to pay, the invoice details, the consents, the order button. */
class CheckoutBinding private constructor(root: View) : ViewDataBinding(root) {
    val backButton: Button = root.findViewById(R.id.backButton)
    val scrollView: NestedScrollView = root.findViewById(R.id.scrollView)
    val basketList: RecyclerView = root.findViewById(R.id.basketList)
    val emptyText: TextView = root.findViewById(R.id.emptyText)
    val totalText: TextView = root.findViewById(R.id.totalText)
    /**
     * The section bindings are created with the screen binding, so every section's views are
     * looked up once, here.
     */
    val swapSection = CheckoutSwapSectionBinding(root.findViewById(R.id.swapSection))
    val paymentSection = CheckoutPaymentSectionBinding(root.findViewById(R.id.paymentSection))
    val paymentMethodsLayout = CheckoutPaymentMethodsBinding(root.findViewById(R.id.paymentMethodsLayout))
    val invoiceSection: View = root.findViewById(R.id.invoiceSection)
    val invoiceList: LinearLayout = root.findViewById(R.id.invoiceList)
    val addInvoiceButton: Button = root.findViewById(R.id.addInvoiceButton)
    val consentList: RecyclerView = root.findViewById(R.id.consentList)
    val orderFooter = CheckoutOrderFooterBinding(root.findViewById(R.id.orderFooter))
    val loadingLayout = LoadingLayoutBinding(root.findViewById(R.id.loadingLayout))

    companion object {
        // When attachToParent is true, inflate returns the parent, and the lookups then search the
        // whole parent.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            CheckoutBinding(inflater.inflate(R.layout.checkout, parent, attachToParent))
    }
}

/** Binding of layout/checkout_swap_section.xml: delivery or carry-out from the store. */
class CheckoutSwapSectionBinding(root: View) : ViewDataBinding(root) {
    /**
     * The section's root is the swap background itself; the other fields are found inside it.
     */
    val swapBackground: View = root
    val swapIcon: View = root.findViewById(R.id.swapIcon)
    val swapTitle: TextView = root.findViewById(R.id.swapTitle)
    val swapSwitch: SwitchMaterial = root.findViewById(R.id.swapSwitch)
    val swapPrice: TextView = root.findViewById(R.id.swapPrice)
    val pinContainer: View = root.findViewById(R.id.pinContainer)
    val storeAddressText: TextView = root.findViewById(R.id.storeAddressText)
}

/** Binding of layout/checkout_payment_section.xml: the payment title the screen scrolls to. */
class CheckoutPaymentSectionBinding(root: View) : ViewDataBinding(root) {
    val scrollAnchor: View = root.findViewById(R.id.scrollAnchor)
}

/** Binding of layout/checkout_payment_methods.xml: one choice per way to pay. */
class CheckoutPaymentMethodsBinding(root: View) : ViewDataBinding(root) {
    /**
     * The section's root must itself be a RadioGroup. Any other root type throws
     * ClassCastException when the binding is built.
     */
    val paymentMethodsGroup: RadioGroup = root as RadioGroup
}

/** Binding of layout/checkout_order_footer.xml: the order button. */
class CheckoutOrderFooterBinding(root: View) : ViewDataBinding(root) {
    /**
     * This is the footer's root, separate from the orderButton found inside it.
     */
    val orderButtonLayout: View = root
    val orderButton: Button = root.findViewById(R.id.orderButton)
}
