package com.quavebex.dominos.io.models.menu

import com.quavebex.dominos.io.models._base.JsonCreator
import com.quavebex.dominos.io.models._base.JsonParcelable

class Settings : JsonParcelable() {

    companion object {
        @JvmField
        val CREATOR = JsonCreator(Settings::class.java)
    }
}
