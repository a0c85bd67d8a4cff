/*
 * Inflates the forgot-password form and passes its email field and submit button straight to the
 * constructor, so both are fixed from the start.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.databinding.ViewDataBinding
import com.google.android.material.textfield.TextInputLayout
import com.quavebex.dominos.R

/**
 * View binding of res/layout/forgot_password.xml.
 */
class ForgotPasswordBinding private constructor(
    root: View,
    val emailInput: TextInputLayout,
    val submitButton: Button
) : ViewDataBinding(root) {

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ForgotPasswordBinding {
            val root = inflater.inflate(R.layout.forgot_password, parent, attachToParent)
            // Both lookups start from the view that inflate returned. That view is the container
            // itself if the layout was attached to a given container.
            return ForgotPasswordBinding(root, root.findViewById(R.id.emailInput), root.findViewById(R.id.submitButton))
        }
    }
}
