/*
 * Holds a price string and an old price string, mapped by Gson from the JSON keys price and
 * old_price, and makes the pair Parcelable so it can travel through an Android Parcel.
 */
package com.quavebex.dominos.io.models.basket

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import android.os.Parcel
import android.os.Parcelable

data class BaseCalculatedBasketProduct(
        @Expose
        @SerializedName("price")
        var currentPrice: String? = null,
        @Expose
        @SerializedName("old_price")
        val oldPrice: String? = null
) : Parcelable {

  companion object CREATOR : Parcelable.Creator<BaseCalculatedBasketProduct> {
    override fun createFromParcel(parcel: Parcel): BaseCalculatedBasketProduct {
      return BaseCalculatedBasketProduct(parcel)
    }

    override fun newArray(size: Int): Array<BaseCalculatedBasketProduct?> {
      return arrayOfNulls(size)
    }
  }

  /**
   * Reads currentPrice and then oldPrice, the same order writeToParcel writes them; changing the
   * order on one side only would swap the two values after unparcelling.
   */
  private constructor(parcel: Parcel) : this(
          parcel.readString(),
          parcel.readString()
  ) {
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(currentPrice)
    parcel.writeString(oldPrice)
  }

  override fun describeContents(): Int {
    return 0
  }
}
