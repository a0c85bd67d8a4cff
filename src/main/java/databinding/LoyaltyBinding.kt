/*
 * Inflates the loyalty screen, which has two blocks. The consent block has a privacy check box, a
 * terms text and a confirm button. The sign-in block has sign-in and sign-up buttons. A headline
 * and a description sit above both.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.quavebex.dominos.R

/** Binding of layout/loyalty.xml: the consent form and the sign-in prompt of the loyalty programme. */
class LoyaltyBinding private constructor(root: View) : ViewDataBinding(root) {
    val headlineText: TextView = root.findViewById(R.id.headlineText)
    val descriptionText: TextView = root.findViewById(R.id.descriptionText)
    /**
     * The container of the consent views. Its visibility and that of signInLayout can each be
     * switched for the whole block at once.
     */
    val consentLayout: View = root.findViewById(R.id.consentLayout)
    val privacyCheckBox: CheckBox = root.findViewById(R.id.privacyCheckBox)
    val moreTermsText: TextView = root.findViewById(R.id.moreTermsText)
    val confirmButton: Button = root.findViewById(R.id.confirmButton)
    val signInLayout: View = root.findViewById(R.id.signInLayout)
    val signInButton: Button = root.findViewById(R.id.signInButton)
    val signUpButton: Button = root.findViewById(R.id.signUpButton)

    companion object {
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) =
            LoyaltyBinding(inflater.inflate(R.layout.loyalty, container, attachToParent))
    }
}
