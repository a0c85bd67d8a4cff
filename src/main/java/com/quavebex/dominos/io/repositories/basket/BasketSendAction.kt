/*
 * Like the other basket actions, request returns the held basket itself.
 */
package com.quavebex.dominos.io.repositories.basket

import com.quavebex.dominos.io.models.basket.Basket

class BasketSendAction(val basket: Basket) : BasketAction() {
    val request: Basket get() = basket
}
