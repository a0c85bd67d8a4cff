package com.quavebex.dominos.io.models.menu

import com.quavebex.dominos.io.models._base.JsonCreator
import com.quavebex.dominos.io.models._base.JsonParcelable

/** The swap offer the up-sell dialog shows; id is the offer's. */
class SwapProduct(
    val id: String? = null,
    val title: String? = null,
    val description: String? = null,
    val buttonTitle: String? = null,
    val img: String? = null
) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = JsonCreator(SwapProduct::class.java)
    }
}
