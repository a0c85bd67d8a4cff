package com.quavebex.dominos.io.models.address.stores

/** A store's opening hours for delivery and for carry-out, one line each. */
class Schedule(val delivery: List<String>? = null, val carryOut: List<String>? = null)
