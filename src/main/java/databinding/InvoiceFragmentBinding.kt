/*
 * Inflates the invoice screen and builds its binding from a title, close, submit and delete
 * buttons, and a nested binding over the included form view. The form wrapper is not a
 * ViewDataBinding. It only holds its root and the five text-input layouts found inside it. Every
 * field reaches the outer binding through its constructor, so all are set before the instance
 * exists.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.google.android.material.textfield.TextInputLayout
import com.quavebex.dominos.R

/**
 * View binding of res/layout/invoice_fragment.xml.
 */
class InvoiceFragmentBinding private constructor(
    root: View,
    val titleText: TextView,
    val closeButton: Button,
    val form: InvoiceFormBinding,
    val submitButton: Button,
    val deleteButton: Button
) : ViewDataBinding(root) {

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): InvoiceFragmentBinding {
            val root = inflater.inflate(R.layout.invoice_fragment, parent, attachToParent)
            // The form is wrapped before the outer binding is built. Its five lookups therefore
            // search only inside the view with id form.
            return InvoiceFragmentBinding(
                root,
                root.findViewById(R.id.titleText),
                root.findViewById(R.id.closeButton),
                InvoiceFormBinding(root.findViewById(R.id.form)),
                root.findViewById(R.id.submitButton),
                root.findViewById(R.id.deleteButton)
            )
        }
    }
}

/** View binding of res/layout/invoice_form.xml (included in invoice_fragment.xml). */
class InvoiceFormBinding(val root: View) {
    /**
     * Each input is a TextInputLayout, so the entered value is reached through that layout's
     * EditText.
     */
    val invoiceCompanyInput: TextInputLayout = root.findViewById(R.id.invoiceCompanyInput)
    val invoiceVatInput: TextInputLayout = root.findViewById(R.id.invoiceVatInput)
    val invoiceTaxInput: TextInputLayout = root.findViewById(R.id.invoiceTaxInput)
    val invoiceActivityInput: TextInputLayout = root.findViewById(R.id.invoiceActivityInput)
    val invoiceCityInput: TextInputLayout = root.findViewById(R.id.invoiceCityInput)
}
