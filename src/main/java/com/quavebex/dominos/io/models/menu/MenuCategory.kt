package com.quavebex.dominos.io.models.menu

import com.quavebex.dominos.io.models._base.JsonCreator
import com.quavebex.dominos.io.models._base.JsonParcelable

class MenuCategory(val id: String? = null, val name: String? = null, val visible: Boolean? = null) : JsonParcelable() {
    /** A category is shown unless the menu hides it. */
    fun isCategoryVisible(): Boolean = visible != false

    companion object {
        @JvmField
        val CREATOR = JsonCreator(MenuCategory::class.java)
    }
}
