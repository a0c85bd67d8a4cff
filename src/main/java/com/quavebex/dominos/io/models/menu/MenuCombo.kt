package com.quavebex.dominos.io.models.menu

import com.quavebex.dominos.io.models._base.JsonCreator
import com.quavebex.dominos.io.models._base.JsonParcelable

/** The deals tab: its title and picture, the deal groups and the deals (compos). */
class MenuCombo(
    val title: String? = null,
    val imageUrl: String? = null,
    val groups: List<ComboGroup?>? = null,
    val compos: List<Combo?>? = null
) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = JsonCreator(MenuCombo::class.java)
    }
}
