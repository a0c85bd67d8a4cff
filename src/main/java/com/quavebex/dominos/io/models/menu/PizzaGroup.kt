/*
 * Field-less parcelable model whose static CREATOR comes from JsonCreator.
 */
package com.quavebex.dominos.io.models.menu

import com.quavebex.dominos.io.models._base.JsonCreator
import com.quavebex.dominos.io.models._base.JsonParcelable

class PizzaGroup : JsonParcelable() {

    companion object {
        @JvmField
        val CREATOR = JsonCreator(PizzaGroup::class.java)
    }
}
