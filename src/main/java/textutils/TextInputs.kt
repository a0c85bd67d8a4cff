package textutils

import com.google.android.material.textfield.TextInputLayout

/** A password mixes lower and upper case letters and digits. */
fun isPasswordComplex(password: String): Boolean =
    password.any { it.isLowerCase() } && password.any { it.isUpperCase() } && password.any { it.isDigit() }

/** Puts text in the field, with no error shown. */
fun setupTextInput(layout: TextInputLayout, text: String) {
    layout.editText?.setText(text)
    layout.error = null
}
