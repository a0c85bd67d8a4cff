package utils

import java.util.Locale

object StringUtils {
    /** A title with each word capitalised: "hot pizzas" becomes "Hot Pizzas". */
    fun formatTitle(title: String): String =
        title.split(" ").joinToString(" ") { word -> word.replaceFirstChar { it.titlecase(Locale.getDefault()) } }

    /** The parts one after the other, separator between each two. */
    fun join(separator: String, parts: Iterable<*>): String = parts.joinToString(separator)
}
