package com.quavebex.dominos.io.models.menu

import com.quavebex.dominos.io.models._base.JsonCreator
import com.quavebex.dominos.io.models._base.JsonParcelable

/** A priced variant of a product: its pan and size (pansizeId) and the price of an extra topping. */
data class Spec(
    val id: String? = null,
    val price: String? = null,
    val toppingPrice: String? = null,
    val pansizeId: String? = null
) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = JsonCreator(Spec::class.java)
    }
}
