/*
 * Donation model with no fields, parcelled through JsonCreator.
 */
package com.quavebex.dominos.io.models.menu

import com.quavebex.dominos.io.models._base.JsonCreator
import com.quavebex.dominos.io.models._base.JsonParcelable

class Donation : JsonParcelable() {

    companion object {
        @JvmField
        val CREATOR = JsonCreator(Donation::class.java)
    }
}
