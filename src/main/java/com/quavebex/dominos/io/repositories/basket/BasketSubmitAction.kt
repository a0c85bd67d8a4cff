/*
 * Basket action; request is a getter returning the basket passed in.
 */
package com.quavebex.dominos.io.repositories.basket

import com.quavebex.dominos.io.models.basket.Basket

class BasketSubmitAction(val basket: Basket) : BasketAction() {
    val request: Basket get() = basket
}
