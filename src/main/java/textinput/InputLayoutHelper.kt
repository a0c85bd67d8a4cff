/*
 * Thin wrappers over the TextInputLayout extensions setInputText and setValidation, so form code
 * can fill, validate and reset fields.
 */
package textinput

import com.google.android.material.textfield.TextInputLayout
import extensions.setInputText
import extensions.setValidation

/** Form fields. */
object InputLayoutHelper {
    /** Empties the field and clears its error. */
    fun reset(layout: TextInputLayout) {
        layout.editText?.setText("")
        layout.setValidation(true, "")
    }

    fun setInputText(layout: TextInputLayout, text: String) = layout.setInputText(text)

    /**
     * valid and error pass straight to setValidation, which decides what is shown.
     */
    fun applyValidity(layout: TextInputLayout, valid: Boolean, error: String) = layout.setValidation(valid, error)
}
