/*
 * Tracked order item with nullable name, quantity kept as text, and toppings; @JvmField makes
 * CREATOR the static field that Android's Parcelable lookup needs.
 */
package com.quavebex.dominos.io.models.tracker

import com.quavebex.dominos.io.models._base.JsonCreator
import com.quavebex.dominos.io.models._base.JsonParcelable

class Item(val name: String? = null, val quantity: String? = null, val toppings: Toppings? = null) : JsonParcelable() {

    companion object {
        @JvmField
        val CREATOR = JsonCreator(Item::class.java)
    }
}
