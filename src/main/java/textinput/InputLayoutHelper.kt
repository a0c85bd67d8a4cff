package textinput

import com.google.android.material.textfield.TextInputLayout
import extensions.setValidation

/** Form fields. */
object InputLayoutHelper {
    /** Empties the field and clears its error. */
    fun reset(layout: TextInputLayout) {
        layout.editText?.setText("")
        layout.setValidation(true, "")
    }
}
