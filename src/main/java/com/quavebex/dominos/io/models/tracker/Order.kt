package com.quavebex.dominos.io.models.tracker

import P7.ConnectivityChecker
import W5.a_2
import W5.c_2
import android.os.Parcel
import android.os.Parcelable
import java.text.ParseException

/**
 * Field order in writeToParcel must match the positional arguments in createFromParcel; adding or
 * reordering a field means changing both.
 */
data class Order(

        @a_2
        @c_2("order_num")
        var orderNum: String?,

        @a_2
        @c_2("status")
        var orderStatus: String?,

        @a_2
        @c_2("title")
        var title: String?,

        @a_2
        @c_2("description")
        var description: String?,

        @a_2
        @c_2("total")
        val total: String?,

        @a_2
        @c_2("payment_method")
        val paymentMethod: String?,

        @a_2
        @c_2("address")
        val address: String?,

        @a_2
        @c_2("delivery_method")
        val deliveryMethod: String?,

        @a_2
        @c_2("delivery_time")
        val deliveryTime: String?,

        @a_2
        @c_2("store")
        val store: String?,


        @a_2
        @c_2("order_method_title")
        val orderMethodTitle: String?,

        @a_2
        @c_2("store_data")
        val storeData: StoreData?,

        @a_2
        @c_2("items")
        val items: MutableList<Item> = mutableListOf(),

        @a_2
        @c_2("youtube")
        val youtube: String = ""
) : Parcelable {


    /**
     * Recomputed on every access. A ParseException raised while formatting deliveryTime yields an
     * empty string instead of propagating.
     */
    val deliveryTimeRemaining: String
        get() = try {

            ConnectivityChecker.Companion.formatRemainingTime(deliveryTime)

        } catch (e: ParseException) {
            e.printStackTrace()
            ""
        }

    fun hasActiveOrder(): Boolean {

        // Any non-null status counts as active, including an empty string.
        return orderStatus != null
    }


    /**
     * These are exact, case-sensitive code matches, so a null or any other method makes both
     * properties false.
     */
    val isDelivery: Boolean
        get() = deliveryMethod == "D"
    val isTakeaway: Boolean
        get() = deliveryMethod == "C"


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orderNum)
        parcel.writeString(orderStatus)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(total)
        parcel.writeString(paymentMethod)
        parcel.writeString(address)
        parcel.writeString(deliveryMethod)
        parcel.writeString(deliveryTime)
        parcel.writeString(store)
        parcel.writeString(orderMethodTitle)
        // A flag of 0 marks a missing storeData, 1 a present one
        val storeData = storeData
        if (storeData == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            storeData.writeToParcel(parcel, flags)
        }
        // The count comes before the items so the reader knows how many records follow; two items
        // write 2, then two item records.
        parcel.writeInt(items.size)
        for (item in items) {
            item.writeToParcel(parcel, flags)
        }
        parcel.writeString(youtube)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Order> {
        override fun createFromParcel(parcel: Parcel): Order {
            return Order(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else StoreData.CREATOR.createFromParcel(parcel),
                    MutableList(parcel.readInt()) { Item.CREATOR.createFromParcel(parcel) },
                    parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Order?> {
            return arrayOfNulls(size)
        }
    }
}
