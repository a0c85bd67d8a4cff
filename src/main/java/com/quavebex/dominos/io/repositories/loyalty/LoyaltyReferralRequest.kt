/*
 * Field-less LoyaltyRequest; its type alone selects the referral request.
 */
package com.quavebex.dominos.io.repositories.loyalty

class LoyaltyReferralRequest : LoyaltyRequest()
