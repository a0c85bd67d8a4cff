package extensions

import com.google.android.material.textfield.TextInputLayout

/** The text typed in the layout's field; empty when there is none. */
fun TextInputLayout.getText(): String = editText?.text?.toString() ?: ""

/** Puts text in the layout's field. */
fun TextInputLayout.setInputText(text: String) {
    editText?.setText(text)
}
