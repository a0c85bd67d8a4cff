package com.quavebex.dominos.io.models.menu

import com.quavebex.dominos.io.models._base.JsonCreator
import com.quavebex.dominos.io.models._base.JsonParcelable

/**
 * One step of a deal: its title and the products it offers (by id). An extra step may be left
 * empty. selectedProduct (or, for a half-and-half, halfAndHalfBasketProduct) is what the customer
 * picked for it on the deal screen.
 */
data class ComboStep(
    val title: String? = null,
    val productIds: List<String?>? = null,
    val isExtraStep: Boolean? = null
) : JsonParcelable() {
    @Transient var selectedProduct: Product? = null
    @Transient var halfAndHalfBasketProduct: BasketProduct? = null

    companion object {
        @JvmField
        val CREATOR = JsonCreator(ComboStep::class.java)
    }
}
