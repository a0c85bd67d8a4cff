/*
 * Turns offer lines from a calculation response into plain text, stripping HTML with Android's
 * legacy Html parsing.
 */
package com.quavebex.dominos.io.models.basket

import android.text.Html
import android.text.Html.FROM_HTML_MODE_LEGACY

val ExtraProduct.offerDescription: String
  get() {
    var description = ""

    offer?.forEach {
      description += "${removeHtmlTags(it?.let { line -> convertHtmlTags(line) })}, "
    }

    // Every line is followed by ", ", so ["A", "B"] gives "A, B, "; an empty or null offer gives
    // "".
    return description
  }

val CalculatedBasketProduct.offerDescription: String
  get() {
    var description = ""

    offer?.forEach {
      description += "${removeHtmlTags(it?.let { line -> convertHtmlTags(line) })}, "
    }

    return description
  }

fun convertHtmlTags(html: String): String {
  // Only the line-break tag itself is replaced: "a<b>x</b><br>" becomes "a<b>x</b>\n".
  return html.replace("<\\s*(br|BR|Br|bR)\\s*/?>".toRegex(), "\n")
}

fun htmlConvert(data: String?) = Html.fromHtml(data, FROM_HTML_MODE_LEGACY).toString()

/**
 * Same conversion as htmlConvert.
 */
fun removeHtmlTags(origin: String?): String {
  return Html.fromHtml(origin, FROM_HTML_MODE_LEGACY).toString()
}
