package com.quavebex.dominos.io.models.menu

/** A pan and size pair that specs name by pansizeId. */
class Combined(val pansizeId: String? = null, val pan: String? = null, val size: String? = null, val available: Boolean? = null)
