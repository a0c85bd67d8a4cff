/*
 * Wraps a titled list of consent options returned by an auth call. Gson builds it, and it moves
 * between components as a Parcelable. The list and each of its elements can be null, so the parcel
 * writes a presence int before each one. The creator rebuilds the list by reading those markers in
 * the same order.
 */
package com.quavebex.dominos.io.models.auth

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import android.os.Parcel
import android.os.Parcelable

data class ConsentResponse(
    @field:Expose @field:SerializedName("title") val title: String? = null,
    @field:Expose @field:SerializedName("options") var options: MutableList<Consent?>? = arrayListOf()
) : AuthResponse(), Parcelable {

    /**
     * True when options is null or holds at least one entry. Only a non-null empty list gives
     * false: null skips let, so the elvis yields false and the negation returns true.
     */
    fun hasOptions(): Boolean? {
        return !(options?.let { it.size == 0 } ?: false)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        val options = this.options
        if (options == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The size is written before the elements so the reader can loop exactly that many
            // times. For options [a, null] the parcel holds 1, 2, 1, a's fields, 0.
            parcel.writeInt(options.size)
            for (consent in options) {
                if (consent == null) {
                    parcel.writeInt(0)
                    continue
                }
                parcel.writeInt(1)
                consent.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ConsentResponse> {
        override fun createFromParcel(parcel: Parcel): ConsentResponse {
            val title = parcel.readString()
            var options: MutableList<Consent?>? = null
            // A leading 0 marks a null list
            if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                // The list is presized to the stored count, and each element's own 0 or 1 flag
                // decides whether it is read as null or as a Consent.
                val list = ArrayList<Consent?>(size)
                for (index in 0 until size) {
                    list.add(if (parcel.readInt() == 0) null else Consent.CREATOR.createFromParcel(parcel))
                }
                options = list
            }
            return ConsentResponse(title, options)
        }

        override fun newArray(size: Int): Array<ConsentResponse?> {
            return arrayOfNulls(size)
        }
    }
}
