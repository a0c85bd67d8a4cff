/*
 * Binding for the checkout's customer details form. inflate inflates checkout_user_info, and the
 * constructor then looks up the name and phone inputs, an error text and the save button once. The
 * inputs are TextInputLayout wrappers, so their text is reached through each one's editText.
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
 * View binding of res/layout/checkout_user_info.xml.
 */
class CheckoutUserInfoBinding private constructor(root: View) : ViewDataBinding(root) {
    val firstNameInput: TextInputLayout = root.findViewById(R.id.firstNameInput)
    val lastNameInput: TextInputLayout = root.findViewById(R.id.lastNameInput)
    val phoneInput: TextInputLayout = root.findViewById(R.id.phoneInput)
    val errorText: TextView = root.findViewById(R.id.errorText)
    val saveButton: Button = root.findViewById(R.id.saveButton)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): CheckoutUserInfoBinding =
            CheckoutUserInfoBinding(inflater.inflate(R.layout.checkout_user_info, parent, attachToParent))
    }
}
