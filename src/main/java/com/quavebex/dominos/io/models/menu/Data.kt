/*
 * Filter tags are copied per category and switched on or off there.
 */
package com.quavebex.dominos.io.models.menu

import com.quavebex.dominos.io.models._base.JsonCreator
import com.quavebex.dominos.io.models._base.JsonParcelable

/** One filter: a tag that products carry in filterTag. */
class Data(
    val id: String? = null,
    val title: String? = null,
    val sorting: Int? = null,
    var isSelected: Boolean? = null,
    var available: Boolean? = null
) : JsonParcelable() {
    fun makeAvailable(available: Boolean) {
        this.available = available
    }

    /**
     * Gives a new instance with the same values, so each category's filters
     * (fillFiltersPerCategory) can change selection or availability without touching the menu's
     * list.
     */
    fun copy() = Data(id, title, sorting, isSelected, available)

    companion object {
        @JvmField
        val CREATOR = JsonCreator(Data::class.java)
    }
}
