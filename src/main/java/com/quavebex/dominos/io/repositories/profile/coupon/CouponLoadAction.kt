/*
 * Field-less CouponAction; its type alone marks a coupon load.
 */
package com.quavebex.dominos.io.repositories.profile.coupon

class CouponLoadAction : CouponAction()
