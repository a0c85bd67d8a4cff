/*
 * Holds three lists of topping names: extra, removed and default. Each list defaults to empty when
 * a caller leaves it out of the constructor. The lists are parceled one after another as string
 * lists and rebuilt in that same order.
 */
package com.quavebex.dominos.io.models.tracker

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import android.os.Parcel
import android.os.Parcelable

data class Toppings(

    @Expose
    @SerializedName("extra")
    val extra: MutableList<String> = mutableListOf(),

    @Expose
    @SerializedName("removed")
    val removed: MutableList<String> = mutableListOf(),


    @Expose
    @SerializedName("default")
    val default: MutableList<String> = mutableListOf()


) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order extra, removed, default must match the read order in createFromParcel.
        parcel.writeStringList(extra)
        parcel.writeStringList(removed)
        parcel.writeStringList(default)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Toppings> {
        override fun createFromParcel(parcel: Parcel): Toppings {
            // Each list was written from a non-null property, so createStringArrayList returns a
            // list here and the !! holds for data written by writeToParcel.
            return Toppings(
                    parcel.createStringArrayList()!!,
                    parcel.createStringArrayList()!!,
                    parcel.createStringArrayList()!!
            )
        }

        override fun newArray(size: Int): Array<Toppings?> {
            return arrayOfNulls(size)
        }
    }
}
