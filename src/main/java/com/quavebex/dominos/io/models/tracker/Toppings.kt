package com.quavebex.dominos.io.models.tracker

import W5.a_2
import W5.c_2
import android.os.Parcel
import android.os.Parcelable

data class Toppings(

    @a_2
    @c_2("extra")
    val extra: MutableList<String> = mutableListOf(),

    @a_2
    @c_2("removed")
    val removed: MutableList<String> = mutableListOf(),


    @a_2
    @c_2("default")
    val default: MutableList<String> = mutableListOf()


) : Parcelable {

    /**
     * The lists are written in the order createFromParcel reads them: extra, removed, default.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(extra)
        parcel.writeStringList(removed)
        parcel.writeStringList(default)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Toppings> {
        override fun createFromParcel(parcel: Parcel): Toppings {
            // The !! holds for parcels written by writeToParcel because these properties are never
            // null. A null list in the parcel would throw here.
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
