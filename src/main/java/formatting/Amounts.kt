package formatting

import java.util.Locale

private val amount = Regex("\\d+\\.\\d+")

/** Writes every decimal amount in the text with two decimals ("Total: 9.5" gives "Total: 9.50"). */
fun String.formatAmount(): String = amount.replace(this) { String.format(Locale.US, "%.2f", it.value.toDouble()) }
