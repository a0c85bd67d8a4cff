/*
 * Holds the store's latitude and longitude as strings and parcels them as two nullable strings in
 * a fixed order.
 */
package com.quavebex.dominos.io.models.tracker

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import android.os.Parcel
import android.os.Parcelable

data class StoreData(


        @Expose
        @SerializedName("lat")
        val lat: String?,

        @Expose
        @SerializedName("lng")
        val lng: String?

) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Latitude is written first and longitude second, the same order the constructor reads
        // them in createFromParcel.
        parcel.writeString(lat)
        parcel.writeString(lng)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StoreData> {
        override fun createFromParcel(parcel: Parcel): StoreData {
            return StoreData(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<StoreData?> {
            return arrayOfNulls(size)
        }
    }
}
