package com.quavebex.dominos.io.models.history

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.quavebex.dominos.io.models._base.BaseResponse
import com.quavebex.dominos.io.models._base.JsonCreator

/**
 * The past order's items that can be ordered again; warning names those that cannot. It travels to
 * the menu in a bundle, so it is parcelled as its JSON.
 */
class ReorderResponse(val orderId: Int? = null, val items: List<ReorderItem>? = null) : BaseResponse(), Parcelable {
    @JvmName("succeeded")
    fun isSuccess(): Boolean = isSuccess

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(Gson().toJson(this))

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = JsonCreator(ReorderResponse::class.java)
    }
}
