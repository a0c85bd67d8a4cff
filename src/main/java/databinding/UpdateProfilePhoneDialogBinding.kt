/*
 * Inflates the phone dialog and exposes its header cancel control, the country code title and
 * picker, the phone field, a second input layout named emptyInput, and the accept and cancel
 * actions.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.google.android.material.textfield.TextInputLayout
import com.quavebex.dominos.R

/** Binding of layout/update_profile_phone_dialog.xml: the mobile number asked for before ordering. */
class UpdateProfilePhoneDialogBinding private constructor(root: View) : ViewDataBinding(root) {
    /**
     * Typed only as View, so these controls can be any view class in the layout.
     */
    val headerCancelButton: View = root.findViewById(R.id.headerCancelButton)
    val countryCodeTitle: TextView = root.findViewById(R.id.countryCodeTitle)
    val countryCodeButton: View = root.findViewById(R.id.countryCodeButton)
    /**
     * The typed number lives in the layout's editText, not on the TextInputLayout itself; the same
     * holds for emptyInput.
     */
    val phoneInput: TextInputLayout = root.findViewById(R.id.phoneInput)
    val emptyInput: TextInputLayout = root.findViewById(R.id.emptyInput)
    val acceptButton: View = root.findViewById(R.id.acceptButton)
    val cancelButton: View = root.findViewById(R.id.cancelButton)

    companion object {
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) =
            UpdateProfilePhoneDialogBinding(inflater.inflate(R.layout.update_profile_phone_dialog, container, attachToParent))
    }
}
