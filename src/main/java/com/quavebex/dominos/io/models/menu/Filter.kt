package com.quavebex.dominos.io.models.menu

import com.quavebex.dominos.io.models._base.JsonCreator
import com.quavebex.dominos.io.models._base.JsonParcelable

/** The menu's filters: the sheet's title and every filter tag. */
class Filter(val title: String? = null, val data: List<Data?>? = null) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = JsonCreator(Filter::class.java)
    }
}
