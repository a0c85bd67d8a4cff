package text

import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.widget.TextView

/** Puts server texts into views. */
object TextFormatter {
    /** Shows text, or nothing for a missing value (which arrives as "null"). */
    fun setText(view: TextView, text: String) {
        view.text = if (text == "null") "" else text
    }

    /** The text at size (px) in color. */
    fun styledText(text: String, size: Float, color: Int): CharSequence = SpannableString(text).apply {
        setSpan(AbsoluteSizeSpan(size.toInt()), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        setSpan(ForegroundColorSpan(color), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
