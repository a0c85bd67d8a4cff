/*
 * Sealed root of coupon actions, so a when over them can be exhaustive.
 */
package com.quavebex.dominos.io.repositories.profile.coupon

sealed class CouponAction
