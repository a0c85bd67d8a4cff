/*
 * Names a set of a category's products that are listed as one entry.
 */
package com.quavebex.dominos.io.models.menu

import com.quavebex.dominos.io.models._base.JsonCreator
import com.quavebex.dominos.io.models._base.JsonParcelable

/**
 * name is var so filterGroup can give a nameless group uniqueName.
 */
class ProductGroup(val catId: String? = null, var name: String? = null, val productIds: List<String>? = null) : JsonParcelable() {

    companion object {
        @JvmField
        val CREATOR = JsonCreator(ProductGroup::class.java)
    }
}
