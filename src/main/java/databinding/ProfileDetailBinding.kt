/*
 * Inflates the profile form and gathers into one immutable binding every view it holds: the
 * e-mail, name, phone and birthday fields, the password inputs with their length, special
 * character and match texts, the language labels and buttons, and the share, save and log-out
 * controls. The included social-source and consent sections are wrapped in their own bindings, so
 * their inner views are reached through socialSource and consentSection, not as direct properties.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.databinding.ViewDataBinding
import com.google.android.material.textfield.TextInputLayout
import com.quavebex.dominos.R

/**
 * View binding of res/layout/profile_detail.xml, with its two included sections.
 */
class ProfileDetailBinding private constructor(
    root: View,
    val scroll: NestedScrollView,
    val constraintLayout: ConstraintLayout,
    val email: TextView,
    val firstNameInput: TextInputLayout,
    val firstName: TextView,
    val lastNameInput: TextInputLayout,
    val lastName: TextView,
    val countryCode: TextView,
    val countryCodeButton: View,
    val mobileInput: TextInputLayout,
    val phone: TextView,
    val birthdayLayout: View,
    val birthday: TextView,
    val oldPasswordInput: TextInputLayout,
    val newPasswordInput: TextInputLayout,
    val newPasswordVerificationInput: TextInputLayout,
    val length: TextView,
    val specialChar: TextView,
    val passwordMatch: TextView,
    val dividerSocial: View,
    val headerSocial: View,
    val greekLanguageLabel: View,
    val englishLanguageLabel: View,
    val greekButton: View,
    val englishButton: View,
    val shareDivider: View,
    val shareTitle: View,
    val share: View,
    val save: View,
    val logout: View,
    val socialSource: SocialSourceBinding,
    val consentSection: ConsentSectionBinding
) : ViewDataBinding(root) {

    companion object {
        /**
         * Every lookup, the two included sections among them, happens here in a single pass; with
         * the constructor private, this is the only way the binding is built from outside.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ProfileDetailBinding {
            val root = inflater.inflate(R.layout.profile_detail, parent, attachToParent)
            // Arguments are positional: each findViewById target type is inferred from the
            // constructor parameter in the same slot, so reordering the list either throws
            // ClassCastException on a type clash or silently swaps two same-typed fields. Add a
            // view by inserting its parameter and its lookup at the same position.
            // SocialSourceBinding.bind takes the included view itself as its container and looks
            // up its icon inside it.
            return ProfileDetailBinding(
                root,
                root.findViewById(R.id.scroll),
                root.findViewById(R.id.constraintLayout),
                root.findViewById(R.id.email),
                root.findViewById(R.id.firstNameInput),
                root.findViewById(R.id.firstName),
                root.findViewById(R.id.lastNameInput),
                root.findViewById(R.id.lastName),
                root.findViewById(R.id.countryCode),
                root.findViewById(R.id.countryCodeButton),
                root.findViewById(R.id.mobileInput),
                root.findViewById(R.id.phone),
                root.findViewById(R.id.birthdayLayout),
                root.findViewById(R.id.birthday),
                root.findViewById(R.id.oldPasswordInput),
                root.findViewById(R.id.newPasswordInput),
                root.findViewById(R.id.newPasswordVerificationInput),
                root.findViewById(R.id.length),
                root.findViewById(R.id.specialChar),
                root.findViewById(R.id.passwordMatch),
                root.findViewById(R.id.dividerSocial),
                root.findViewById(R.id.headerSocial),
                root.findViewById(R.id.greekLanguageLabel),
                root.findViewById(R.id.englishLanguageLabel),
                root.findViewById(R.id.greekButton),
                root.findViewById(R.id.englishButton),
                root.findViewById(R.id.shareDivider),
                root.findViewById(R.id.shareTitle),
                root.findViewById(R.id.share),
                root.findViewById(R.id.save),
                root.findViewById(R.id.logout),
                SocialSourceBinding.bind(root.findViewById(R.id.socialSource)),
                ConsentSectionBinding.bind(root.findViewById(R.id.consentSection))
            )
        }
    }
}
