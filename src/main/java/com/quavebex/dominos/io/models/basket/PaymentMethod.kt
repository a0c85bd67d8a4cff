package com.quavebex.dominos.io.models.basket

import androidx.lifecycle.MutableLiveData

/** The ways to pay; key is the value the order carries. */
enum class PaymentVariations(val key: String, val isCard: Boolean) {
    CASH("CASH", false), POS("POS", false), CREDIT_CARD("CREDIT_CARD", true), ADYEN("ADYEN", true),
    EVERYPAY("EVERYPAY", true), PAYPAL("PAYPAL", true), LIBRA("LIBRA", true), JCC("JCC", true)
}

/** One way to pay offered on the checkout, with whether it is the chosen one. */
class PaymentMethod(val paymentMethod: PaymentVariations) {
    @Transient val _isSelected: MutableLiveData<Boolean>? = MutableLiveData(false)
}
