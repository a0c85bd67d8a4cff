package formatting

import android.text.Html
import android.text.Spanned

/** Text that may hold HTML markup, as styled text. */
fun formatText(text: String): Spanned = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
