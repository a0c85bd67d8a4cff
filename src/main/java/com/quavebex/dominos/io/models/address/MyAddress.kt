/*
 * A saved address, parcelled as its JSON. CREATOR carries @JvmField so Parcelable finds it as a
 * static field, and selected alone can change after parsing.
 */
package com.quavebex.dominos.io.models.address

import com.quavebex.dominos.io.models._base.JsonCreator
import com.quavebex.dominos.io.models._base.JsonParcelable

class MyAddress(
    val id: String? = null,
    val storeId: String? = null,
    val fullAddressName: String? = null,
    var selected: Boolean = false,
    val phone: String? = null,
    val countryCode: String? = null
) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = JsonCreator(MyAddress::class.java)
    }
}
