/*
 * Wraps one Order as a BaseResponse subtype that can be parceled. Its parcel form is exactly the
 * Order's parcel form, and nothing else is written.
 */
package com.quavebex.dominos.io.models.tracker

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import android.os.Parcel
import android.os.Parcelable
import com.quavebex.dominos.io.models._base.BaseResponse

data class OrderResponse(

        @field:Expose
        @field:SerializedName("order")
        val order: Order

) : BaseResponse(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Only the order is written, so no other state of this object travels through the parcel.
        order.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderResponse> {
        override fun createFromParcel(parcel: Parcel): OrderResponse {
            // Reading hands the whole parcel to Order.CREATOR, so it must mirror the write above.
            return OrderResponse(Order.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<OrderResponse?> {
            return arrayOfNulls(size)
        }
    }
}
