package com.quavebex.dominos.io.models.tracker

import W5.a_2
import W5.c_2
import android.os.Parcel
import android.os.Parcelable
import com.quavebex.dominos.io.models._base.BaseResponse

data class OrderResponse(

        @field:a_2
        @field:c_2("order")
        val order: Order

) : BaseResponse(), Parcelable {

    /**
     * Only the order is written; no BaseResponse state is carried, so a recreated response holds
     * just the order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        order.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderResponse> {
        override fun createFromParcel(parcel: Parcel): OrderResponse {
            // There is no wrapper or flag, so the parcel must begin directly with an Order record.
            return OrderResponse(Order.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<OrderResponse?> {
            return arrayOfNulls(size)
        }
    }
}
