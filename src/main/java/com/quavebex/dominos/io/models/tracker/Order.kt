/*
 * Models a tracked order mapped from JSON by Gson through its Expose and SerializedName fields,
 * and lets it be passed through an Android Parcel. writeToParcel writes every field in one fixed
 * sequence and CREATOR reads them back in that same sequence, handing the nested StoreData and
 * Item records to their own creators. The computed properties derive the remaining delivery time,
 * an active flag and the delivery kind from the raw strings on each read, so they are never stored
 * or parceled.
 */
package com.quavebex.dominos.io.models.tracker

import utils.ConnectivityChecker
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import android.os.Parcel
import android.os.Parcelable
import java.text.ParseException

data class Order(

        @Expose
        @SerializedName("order_num")
        var orderNum: String?,

        @Expose
        @SerializedName("status")
        var orderStatus: String?,

        @Expose
        @SerializedName("title")
        var title: String?,

        @Expose
        @SerializedName("description")
        var description: String?,

        @Expose
        @SerializedName("total")
        val total: String?,

        @Expose
        @SerializedName("payment_method")
        val paymentMethod: String?,

        @Expose
        @SerializedName("address")
        val address: String?,

        @Expose
        @SerializedName("delivery_method")
        val deliveryMethod: String?,

        @Expose
        @SerializedName("delivery_time")
        val deliveryTime: String?,

        @Expose
        @SerializedName("store")
        val store: String?,


        @Expose
        @SerializedName("order_method_title")
        val orderMethodTitle: String?,

        @Expose
        @SerializedName("store_data")
        val storeData: StoreData?,

        @Expose
        @SerializedName("items")
        val items: MutableList<Item> = mutableListOf(),

        @Expose
        @SerializedName("youtube")
        val youtube: String = ""
) : Parcelable {


    /**
     * Recomputed on every read by passing deliveryTime to ConnectivityChecker.formatRemainingTime;
     * a ParseException is printed and turned into an empty string rather than thrown to the
     * caller.
     */
    val deliveryTimeRemaining: String
        get() = try {

            ConnectivityChecker.formatRemainingTime(deliveryTime)

        } catch (e: ParseException) {
            e.printStackTrace()
            ""
        }

    fun hasActiveOrder(): Boolean {

        // Any non-null status counts as active, including an empty string.
        return orderStatus != null
    }


    /**
     * "D" means delivery and "C" means takeaway; any other code, or null, makes both properties
     * false.
     */
    val isDelivery: Boolean
        get() = deliveryMethod == "D"
    val isTakeaway: Boolean
        get() = deliveryMethod == "C"


    /**
     * The write sequence here must match the reads in createFromParcel exactly, so a new field has
     * to go into the same position in both.
     */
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
        // give 2, then two item records.
        parcel.writeInt(items.size)
        for (item in items) {
            item.writeToParcel(parcel, flags)
        }
        // Written last from a non-null property, which is why the read side can use !! on it.
        parcel.writeString(youtube)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Order> {
        override fun createFromParcel(parcel: Parcel): Order {
            // Kotlin evaluates arguments left to right, so this argument order is the read order;
            // the int before StoreData is its presence flag, and MutableList(n) calls the Item
            // creator n times in turn.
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
