package com.quavebex.dominos.io.models.basket

/** The reply to basket/checkout-upsell: the offer for this basket, null when there is none. */
class UpSellCheckOutResponse(val upSell: UpSellCheckOut? = null) : BasketResponse()
