/*
 * A price calculation result holding offer lines, current and old price, quantity, an id and a
 * list of ids, parsed by Gson and made Parcelable.
 */
package com.quavebex.dominos.io.models.basket

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import android.os.Parcel
import android.os.Parcelable

data class CalculatedBasketProduct(
        @Expose
        var offer: List<String>? = null,
        @Expose
        @SerializedName("price")
        var currentPrice: String? = null,
        @Expose
        @SerializedName("old_price")
        val oldPrice: String? = null,
        @Expose
        val quantity: String? = null,
        @Expose
        val id: String? = null,
        @Expose
        val ids: List<String>? = null
) : Parcelable {

  /**
   * Fields are read in declaration order, matching writeToParcel; the two lists come back null if
   * they were written as null.
   */
  private constructor(parcel: Parcel) : this(
          parcel.createStringArrayList(),
          parcel.readString(),
          parcel.readString(),
          parcel.readString(),
          parcel.readString(),
          parcel.createStringArrayList()
  ) {
  }

  /**
   * Any change to this order must be mirrored in the parcel constructor, or values land in the
   * wrong fields.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeStringList(offer)
    parcel.writeString(currentPrice)
    parcel.writeString(oldPrice)
    parcel.writeString(quantity)
    parcel.writeString(id)
    parcel.writeStringList(ids)
  }

  override fun describeContents(): Int {
    return 0
  }

  /**
   * Lets Android rebuild instances from a Parcel through the private constructor.
   */
  companion object CREATOR : Parcelable.Creator<CalculatedBasketProduct> {
    override fun createFromParcel(parcel: Parcel): CalculatedBasketProduct {
      return CalculatedBasketProduct(parcel)
    }

    override fun newArray(size: Int): Array<CalculatedBasketProduct?> {
      return arrayOfNulls(size)
    }
  }
}
