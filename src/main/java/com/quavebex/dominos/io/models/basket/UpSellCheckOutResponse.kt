package com.quavebex.dominos.io.models.basket

class UpSellCheckOutResponse : BasketResponse()
