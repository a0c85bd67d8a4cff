package com.quavebex.dominos.io.models.loyalty

import com.quavebex.dominos.io.models._base.BaseResponse

/** The user's loyalty points and the points the next reward needs. */
class LoyaltyCountersResponse(val points: Int = 0, val target: Int = 0) : BaseResponse()

/** The user's loyalty movements, newest first. */
class LoyaltyHistoryResponse(val entries: List<Entry>? = null) : BaseResponse() {
    class Entry(val date: String? = null, val description: String? = null, val points: Int = 0)
}

/** The code the user shares to refer friends. */
class LoyaltyReferralResponse(val code: String? = null) : BaseResponse()
