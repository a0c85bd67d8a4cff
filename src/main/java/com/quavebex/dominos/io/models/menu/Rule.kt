/*
 * Holds a store's ordering rules and turns its payment flags into the methods offered.
 */
package com.quavebex.dominos.io.models.menu

import com.quavebex.dominos.io.models._base.JsonCreator
import com.quavebex.dominos.io.models._base.JsonParcelable
import com.quavebex.dominos.io.models.basket.PaymentMethod
import com.quavebex.dominos.io.models.basket.PaymentVariations

class Rule(
    val allowChange: Boolean? = null, val calculationsPriceHidden: Boolean? = null,
    val paymentMethods: PaymentMethods? = null, val mpos: Boolean? = null
) : JsonParcelable() {

    /** The store's ways to pay, as the rules allow them. */
    class PaymentMethods(val cash: Boolean? = null, val creditCard: Boolean? = null, val paypal: Boolean? = null) {
        /**
         * Only an explicit true counts; a null or false flag means the method is not offered.
         */
        fun hasCreditCard(): Boolean = creditCard == true
        fun hasPaypal(): Boolean = paypal == true
    }

    /**
     * Builds a new list on each call, in a fixed order: cash, card, PayPal. A null paymentMethods
     * gives an empty list. For example, cash=true, creditCard=null, paypal=true gives CASH then
     * PAYPAL.
     */
    fun availablePaymentMethods(): MutableList<PaymentMethod> = mutableListOf<PaymentMethod>().apply {
        if (paymentMethods?.cash == true) add(PaymentMethod(PaymentVariations.CASH))
        if (paymentMethods?.hasCreditCard() == true) add(PaymentMethod(PaymentVariations.CREDIT_CARD))
        if (paymentMethods?.hasPaypal() == true) add(PaymentMethod(PaymentVariations.PAYPAL))
    }

    companion object {
        @JvmField
        val CREATOR = JsonCreator(Rule::class.java)
    }
}
