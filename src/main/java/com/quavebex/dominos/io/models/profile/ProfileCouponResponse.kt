/*
 * Reply of the profile coupons call; both the list and each entry may be null.
 */
package com.quavebex.dominos.io.models.profile

class ProfileCouponResponse(val coupons: List<Coupon?>? = null) : ProfileResponse()
