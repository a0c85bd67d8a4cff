package com.quavebex.dominos.io.models.menu

import com.quavebex.dominos.io.models._base.JsonCreator
import com.quavebex.dominos.io.models._base.JsonParcelable

/**
 * A deal. grouId names the deal group it belongs to, if any. steps are what the customer picks,
 * in order; allowHalf lets a pizza step take a half-and-half.
 */
data class Combo(
    var id: String? = null,
    var grouId: String? = null,
    var title: String? = null,
    var terms: String? = null,
    var imageUrl: String? = null,
    var description: String? = null,
    var promo: String? = null,
    var currentPrice: String? = null,
    var hasInfo: Boolean? = null,
    var allowHalf: Boolean? = null,
    var hasExtraCustomStep: Boolean? = null,
    var steps: List<ComboStep?>? = null
) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = JsonCreator(Combo::class.java)
    }
}
