package com.quavebex.dominos.io.models.menu

import com.quavebex.dominos.io.models._base.JsonCreator
import com.quavebex.dominos.io.models._base.JsonParcelable

class Rule(val allowChange: Boolean? = null, val calculationsPriceHidden: Boolean? = null) : JsonParcelable() {

    companion object {
        @JvmField
        val CREATOR = JsonCreator(Rule::class.java)
    }
}
