package textinput

import com.google.android.material.textfield.TextInputLayout

/** The error state and the text of a form field. */
object InputLayoutHelper {
    /** Empties the field and clears its error. */
    fun reset(layout: TextInputLayout) {
        layout.editText?.setText("")
        setError(layout, true, "")
    }

    /** Shows error under the field when it is not valid, and no error when it is. */
    fun setError(layout: TextInputLayout, valid: Boolean, error: String) {
        layout.error = if (valid) null else error
        layout.isErrorEnabled = !valid
    }
}
