package text

import android.widget.TextView

/** Puts server texts into views. */
object TextFormatter {
    /** Shows text, or nothing for a missing value (which arrives as "null"). */
    fun setText(view: TextView, text: String) {
        view.text = if (text == "null") "" else text
    }
}
