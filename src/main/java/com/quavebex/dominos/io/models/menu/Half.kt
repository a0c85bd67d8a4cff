/*
 * The half-and-half entry's title, description, picture and info flag.
 */
package com.quavebex.dominos.io.models.menu

import com.quavebex.dominos.io.models._base.JsonCreator
import com.quavebex.dominos.io.models._base.JsonParcelable

class Half(val title: String? = null, val description: String? = null, val image_url: String? = null, val hasInfo: Boolean? = null) : JsonParcelable() {

    companion object {
        @JvmField
        val CREATOR = JsonCreator(Half::class.java)
    }
}
