package com.quavebex.dominos.io.models.menu

/** A dough/pan kind. */
class Pan(val pan: String? = null, val panName: String? = null, var available: Boolean? = null)
