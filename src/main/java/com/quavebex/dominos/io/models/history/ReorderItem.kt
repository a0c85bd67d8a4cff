package com.quavebex.dominos.io.models.history

/** One item of a past order to add again: the product's code, its name and how many. */
class ReorderItem(val code: String? = null, val name: String? = null, val quantity: Int = 1)
