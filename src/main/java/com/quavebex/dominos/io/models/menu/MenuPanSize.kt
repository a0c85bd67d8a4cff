package com.quavebex.dominos.io.models.menu

import com.quavebex.dominos.io.models._base.JsonCreator
import com.quavebex.dominos.io.models._base.JsonParcelable

/** The pans, the sizes and the pan and size pairs specs name. */
class MenuPanSize(val pans: List<Pan?>? = null, val sizes: List<Size?>? = null, val combined: List<Combined?>? = null) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = JsonCreator(MenuPanSize::class.java)
    }
}
