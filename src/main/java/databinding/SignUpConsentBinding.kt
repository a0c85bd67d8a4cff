/*
 * Inflates the sign-up consent layout and exposes its header image and title, the consent options
 * list, the referral code field, the privacyMore text, and the continue button together with its
 * stickyButtonBar.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.quavebex.dominos.R

/** Binding of layout/sign_up_consent.xml. */
class SignUpConsentBinding private constructor(root: View) : ViewDataBinding(root) {
    val headerImage: ImageView = root.findViewById(R.id.headerImage)
    val title: TextView = root.findViewById(R.id.title)
    val rvOptions: RecyclerView = root.findViewById(R.id.rvOptions)
    /**
     * This is a TextInputLayout, not the text field itself: the typed code is read through its
     * editText, which is nullable.
     */
    val refCodeInput: TextInputLayout = root.findViewById(R.id.refCodeInput)
    val privacyMore: TextView = root.findViewById(R.id.privacyMore)
    val stickyButtonBar: View = root.findViewById(R.id.stickyButtonBar)
    val continueBtn: Button = root.findViewById(R.id.continueBtn)

    companion object {
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) =
            SignUpConsentBinding(inflater.inflate(R.layout.sign_up_consent, container, attachToParent))
    }
}
