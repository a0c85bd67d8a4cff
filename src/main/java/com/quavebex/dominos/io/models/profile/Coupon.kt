/*
 * Holds one coupon code; null when none is set.
 */
package com.quavebex.dominos.io.models.profile

class Coupon(var code: String? = null)
