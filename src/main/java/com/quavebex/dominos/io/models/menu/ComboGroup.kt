package com.quavebex.dominos.io.models.menu

import com.quavebex.dominos.io.models._base.JsonCreator
import com.quavebex.dominos.io.models._base.JsonParcelable

/** A group of deals, listed as one entry of the deals list. */
class ComboGroup(
    val id: String? = null,
    val name: String? = null,
    val terms: String? = null,
    val imageUrl: String? = null,
    val description: String? = null,
    val promo: String? = null
) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = JsonCreator(ComboGroup::class.java)
    }
}
