/*
 * Parcelable wrapper for the offers. findForFixedProductSwapAndGetProductId searches its data by
 * offer id.
 */
package com.quavebex.dominos.io.models.menu

import com.quavebex.dominos.io.models._base.JsonCreator
import com.quavebex.dominos.io.models._base.JsonParcelable

/** The menu's swap offers. */
class UpSell(val data: List<UpSellItem?>? = null) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = JsonCreator(UpSell::class.java)
    }
}
