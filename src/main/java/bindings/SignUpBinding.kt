/*
 * Binds the sign-up form, its social sign-in buttons and its progress and reload views, looking
 * each view up once by id when inflate wraps the inflated layout. Every field is non-null, so the
 * layout must contain every id or construction fails. The consent section gets its own
 * ConsentLoaderBinding, which exposes no fields.
 */
package bindings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.databinding.ViewDataBinding
import com.google.android.material.textfield.TextInputLayout
import com.quavebex.dominos.R

/** Binding of layout/sign_up.xml. */
class SignUpBinding private constructor(root: View) : ViewDataBinding(root) {
    val headerImage: ImageView = root.findViewById(R.id.headerImage)
    val scrollView: NestedScrollView = root.findViewById(R.id.scrollView)
    val firstNameInput: TextInputLayout = root.findViewById(R.id.firstNameInput)
    val lastNameInput: TextInputLayout = root.findViewById(R.id.lastNameInput)
    val emailInput: TextInputLayout = root.findViewById(R.id.emailInput)
    val countryCode: View = root.findViewById(R.id.countryCode)
    val selectedCountryCode: TextView = root.findViewById(R.id.selectedCountryCode)
    val mobileInput: TextInputLayout = root.findViewById(R.id.mobileInput)
    val birthdayInput: TextInputLayout = root.findViewById(R.id.birthdayInput)
    /**
     * Typed as an EditText and kept apart from the birthdayInput layout, so its text is reached
     * directly.
     */
    val birthDateInput: EditText = root.findViewById(R.id.birthDateInput)
    val bdInvalid: View = root.findViewById(R.id.bdInvalid)
    val passwordInput: TextInputLayout = root.findViewById(R.id.passwordInput)
    val passwordError: TextView = root.findViewById(R.id.passwordError)
    val lowercaseLabel: TextView = root.findViewById(R.id.lowercaseLabel)
    val passwordVerifyInput: TextInputLayout = root.findViewById(R.id.passwordVerifyInput)
    val passwordMatchLabel: TextView = root.findViewById(R.id.passwordMatchLabel)
    val status: TextInputLayout = root.findViewById(R.id.status)
    /**
     * Wraps the included consent layout. This binding holds no views, so its contents are reached
     * only through its root.
     */
    val consentLoader: ConsentLoaderBinding = ConsentLoaderBinding(root.findViewById(R.id.consentLoader))
    val signUpAction: View = root.findViewById(R.id.signUpAction)
    val termsCont: ConstraintLayout = root.findViewById(R.id.termsCont)
    val connectFacebook: View = root.findViewById(R.id.connectFacebook)
    val connectGmail: View = root.findViewById(R.id.connectGmail)
    val connectApple: View = root.findViewById(R.id.connectApple)
    val terms: TextView = root.findViewById(R.id.terms)
    val signInAction: View = root.findViewById(R.id.signInAction)
    /**
     * progressLayout and progress are plain Views, so only View-level properties such as
     * visibility can be set without a cast.
     */
    val progressLayout: View = root.findViewById(R.id.progressLayout)
    val progress: View = root.findViewById(R.id.progress)
    val signUpBack: View = root.findViewById(R.id.signUpBack)
    val reload: View = root.findViewById(R.id.reload)
    val signUp: TextView = root.findViewById(R.id.signUp)

    companion object {
        // When attachToParent is true the inflater returns the container, so the lookups then
        // search all of it.
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) =
            SignUpBinding(inflater.inflate(R.layout.sign_up, container, attachToParent))
    }
}

/** Binding of layout/consent_loader.xml, included in sign_up.xml. */
class ConsentLoaderBinding(root: View) : ViewDataBinding(root)
