/*
 * Declares the callbacks a checkout screen receives: loaded menu, profile, payment methods and
 * invoices, up-sell and basket calculation results, order creation, and loading, error, info and
 * empty-basket signals. Most data callbacks accept null payloads, so implementations must handle a
 * missing result.
 */
package com.quavebex.dominos.ui.main.checkout

import com.quavebex.dominos.io.models.auth.ConsentResponse
import com.quavebex.dominos.io.models.basket.CalculatedResponse
import com.quavebex.dominos.io.models.basket.CreatedOrder
import com.quavebex.dominos.io.models.basket.UpSellCheckOutResponse
import com.quavebex.dominos.io.models.everyPay.EveryPayPayPalResponse
import com.quavebex.dominos.io.models.menu.Menu
import com.quavebex.dominos.io.models.profile.EveryPayPaymentMethodsResponse
import com.quavebex.dominos.io.models.profile.ProfileDetail
import com.quavebex.dominos.ui.base.MvpView

interface CheckoutView : MvpView {

    fun onMenuLoaded(menu: Menu?)

    fun onUpSellResponse(upSellResponse: UpSellCheckOutResponse?)

    fun onOrderCreated(order: CreatedOrder?)

    fun onCheckoutReady()

    /**
     * This member and the other three with empty bodies are optional, and implementers that do not
     * override them ignore the event.
     */
    fun onPaymentCancelled() {}

    fun onPayPalResponse(everyPayPayPalResponse: EveryPayPayPalResponse) {}

    fun showCheckoutErrorMessage(message: String?)

    fun showInfoMessage(message: String?)

    fun onPaymentMethodsLoaded(everyPayPaymentMethodsResponse: EveryPayPaymentMethodsResponse) {}

    fun onConsentReceived(consent: ConsentResponse) {}

    fun showCheckoutLoading()

    fun onProfileLoaded(profileResponse: ProfileDetail?)

    fun showEmptyBasket()

    fun onBasketCalculated(response: CalculatedResponse?)

    fun onInvoicesLoaded(invoices: List<Any>?)

    fun onPromoCodeApplied()

    fun onProfileUpdated()
}
