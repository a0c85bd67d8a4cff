package com.quavebex.dominos.io.models._base

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/**
 * A model parcelled as its own JSON, so its parcel holds the same fields as the server reply.
 */
abstract class JsonParcelable : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(Gson().toJson(this))

    override fun describeContents(): Int = 0
}

/** Reads back what [JsonParcelable.writeToParcel] wrote. */
class JsonCreator<T>(private val type: Class<T>) : Parcelable.Creator<T> {
    override fun createFromParcel(parcel: Parcel): T = Gson().fromJson(parcel.readString(), type)

    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int): Array<T?> = java.lang.reflect.Array.newInstance(type, size) as Array<T?>
}
