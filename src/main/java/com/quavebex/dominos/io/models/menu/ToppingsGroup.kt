package com.quavebex.dominos.io.models.menu

import com.quavebex.dominos.io.models._base.JsonCreator
import com.quavebex.dominos.io.models._base.JsonParcelable

/** The quantities a type of topping can be had in. */
class ToppingsGroup(val type: String? = null, val quantities: List<ToppingQuantity?>? = null) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = JsonCreator(ToppingsGroup::class.java)
    }
}
