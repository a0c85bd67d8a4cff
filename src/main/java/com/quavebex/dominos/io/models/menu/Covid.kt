package com.quavebex.dominos.io.models.menu

/** The contactless-delivery alert: its title, message and two button labels. */
class Covid(
    val alertTitle: String? = null,
    val alertMessage: String? = null,
    val cancelBtn: String? = null,
    val successBtn: String? = null
) {
    /** The message as shown: its HTML line breaks as new lines (convertHtmlTags). */
    fun covidMessage(message: String): String? = com.quavebex.dominos.io.models.basket.convertHtmlTags(message)
}
