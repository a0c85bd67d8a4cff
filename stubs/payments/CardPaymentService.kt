// Billing stand-in: the card gateways (Adyen, EveryPay, Braintree, JCC, Libra, myPOS, SBIS) are
// billing services this build cannot reach; this plain stand-in answers every card payment unpaid.
package payments

import com.quavebex.dominos.io.models.basket.PaymentVariations

/** The card payment the checkout asks for before sending a card order. */
class CardPaymentService {
    enum class Status { PAID, DECLINED }

    /** Charges amount to the card of the given method: always declined here (unpaid). */
    fun pay(method: PaymentVariations, amount: String?): Status = Status.DECLINED
}
