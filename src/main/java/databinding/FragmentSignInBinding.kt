/*
 * Inflates the sign-in screen and keeps its scroll container, header and error banner. It also
 * keeps the user-name and password fields, the forgot-password link, the sign-in button and three
 * social buttons. The rest are a footer with skip and terms texts, a background view, a frame
 * container and a back button. Each is looked up once, during construction.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.databinding.ViewDataBinding
import com.google.android.material.textfield.TextInputLayout
import com.quavebex.dominos.R

/** Binding of layout/fragment_sign_in.xml. */
class FragmentSignInBinding private constructor(root: View) : ViewDataBinding(root) {
    val scrollView: NestedScrollView = root.findViewById(R.id.scrollView)
    val dismissButton: View = root.findViewById(R.id.dismissButton)
    val headerTitle: TextView = root.findViewById(R.id.headerTitle)
    val errorBanner: View = root.findViewById(R.id.errorBanner)
    val userNameInput: TextInputLayout = root.findViewById(R.id.userNameInput)
    /**
     * Typed as TextView, unlike the two TextInputLayout fields, so callers can read or set its
     * text directly.
     */
    val userNameEditText: TextView = root.findViewById(R.id.userNameEditText)
    val passwordInput: TextInputLayout = root.findViewById(R.id.passwordInput)
    val forgotPasswordText: View = root.findViewById(R.id.forgotPasswordText)
    val signInButton: Button = root.findViewById(R.id.signInButton)
    /**
     * The property name does not match the id. This field is the ConstraintLayout with id screen.
     */
    val socialLayout: ConstraintLayout = root.findViewById(R.id.screen)
    val firstSocialButton: View = root.findViewById(R.id.firstSocialButton)
    val secondSocialButton: View = root.findViewById(R.id.secondSocialButton)
    val thirdSocialButton: View = root.findViewById(R.id.thirdSocialButton)
    val footerLayout: View = root.findViewById(R.id.footerLayout)
    val skipText: View = root.findViewById(R.id.skipText)
    val termsText: TextView = root.findViewById(R.id.termsText)
    val backgroundView: View = root.findViewById(R.id.backgroundView)
    /**
     * Bound to the id frame_auth. It is the one snake-case id looked up in this layout.
     */
    val frameContainer: View = root.findViewById(R.id.frame_auth)
    val backButton: View = root.findViewById(R.id.backButton)

    companion object {
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) =
            FragmentSignInBinding(inflater.inflate(R.layout.fragment_sign_in, container, attachToParent))
    }
}
