package com.quavebex.dominos.io.models.basket

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** N4: the offer texts of the priced basket, from the server's HTML. */
@RunWith(RobolectricTestRunner::class)
class OfferTextTest {
    @Test
    fun offerLinesLoseTheirTagsAndEachEndsWithAComma() {
        assertEquals("2 for 1\n", convertHtmlTags("2 for 1<br/>"))
        assertEquals("a<b>x</b>\n", convertHtmlTags("a<b>x</b><br>"))
        assertEquals("Fish & chips", htmlConvert("Fish &amp; <b>chips</b>"))
        val offer = listOf("Free <i>dip</i>", "Half price &amp; more")
        assertEquals("Free dip, Half price & more, ", CalculatedBasketProduct(offer = offer).offerDescription)
        assertEquals("Free dip, Half price & more, ", ExtraProduct(offer = offer).offerDescription)
        // Only the line-break tag goes: the text before it stays.
        assertEquals("Free dip for two, ", CalculatedBasketProduct(offer = listOf("Free <i>dip</i><br/>for two")).offerDescription)
    }
}
