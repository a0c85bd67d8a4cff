package com.quavebex.dominos.io.models.menu

/** A product's badge in a list; the deal's half-and-half entry carries an empty one. */
class Tag
