package com.quavebex.dominos.io.models.menu

/** One quantity a topping group offers, with its name ("1.0" is "Normal"). */
class ToppingQuantity(val quantity: String? = null, val title: String? = null)
