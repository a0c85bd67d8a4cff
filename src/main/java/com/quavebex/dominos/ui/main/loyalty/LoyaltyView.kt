package com.quavebex.dominos.ui.main.loyalty

import com.quavebex.dominos.io.models.loyalty.LoyaltyCountersResponse
import com.quavebex.dominos.io.models.loyalty.LoyaltyHistoryResponse
import com.quavebex.dominos.io.models.loyalty.LoyaltyReferralResponse
import com.quavebex.dominos.ui.base.MvpView

/** A loyalty screen (meter, history, referral code); each overrides what it shows. */
interface LoyaltyView : MvpView {
    fun onCountersLoaded(counters: LoyaltyCountersResponse) {}

    fun onHistoryLoaded(history: LoyaltyHistoryResponse) {}

    fun onReferralLoaded(referral: LoyaltyReferralResponse) {}
}
