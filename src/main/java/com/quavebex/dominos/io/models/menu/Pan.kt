package com.quavebex.dominos.io.models.menu

/** A dough/pan kind; a pan resolved from a pan and size pair names that pair (pansizeId). */
class Pan(val pan: String? = null, val panName: String? = null, var available: Boolean? = null, val pansizeId: String? = null)
