/*
 * Inflates the verification screen and exposes the e-mail text, the code field, the validate
 * button, and the sendAgainText and sentText views.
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

/** Binding of layout/verification.xml. */
class VerificationBinding private constructor(root: View) : ViewDataBinding(root) {
    val emailText: TextView = root.findViewById(R.id.emailText)
    /**
     * The entered code is read from this layout's editText, which is null if the layout holds no
     * child edit text.
     */
    val codeInput: TextInputLayout = root.findViewById(R.id.codeInput)
    val validateButton: Button = root.findViewById(R.id.validateButton)
    val sendAgainText: TextView = root.findViewById(R.id.sendAgainText)
    val sentText: TextView = root.findViewById(R.id.sentText)

    companion object {
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) =
            VerificationBinding(inflater.inflate(R.layout.verification, container, attachToParent))
    }
}
