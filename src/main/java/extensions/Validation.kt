package extensions

import com.google.android.material.textfield.TextInputLayout

/** Shows error under the field when it is not valid, and no error when it is. */
fun TextInputLayout.setValidation(valid: Boolean, error: String) {
    this.error = if (valid) null else error
    isErrorEnabled = !valid
}
