package com.quavebex.dominos.io.models.menu

import com.quavebex.dominos.io.models._base.JsonCreator
import com.quavebex.dominos.io.models._base.JsonParcelable

/** The menu screen's switches: the category filters and the half-and-half entry; payments: the card providers set up. */
class Settings(val filtersEnabled: Boolean? = null, val halfAllowed: Boolean? = null, val payments: List<String>? = null) : JsonParcelable() {
    fun isAdyen(key: String): Boolean = payments?.contains(key) == true

    companion object {
        @JvmField
        val CREATOR = JsonCreator(Settings::class.java)
    }
}
