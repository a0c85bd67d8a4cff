/*
 * Carries the two references needed to remove a stored Adyen payment method. Gson writes it to
 * JSON under the names in each annotation, and it moves between Android components as a
 * Parcelable. Both fields may be null. The parcel writes them in declaration order, and the
 * creator reads them back in that same order.
 */
package com.quavebex.dominos.io.models.adyen.payment

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import android.os.Parcel
import android.os.Parcelable

data class DeleteAdyenPaymentRequest(
    @field:Expose @field:SerializedName("recurringDetailReference") val recurringDetailReference: String?,
    @field:Expose @field:SerializedName("shopperReference") val shopperReference: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(recurringDetailReference)
        parcel.writeString(shopperReference)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DeleteAdyenPaymentRequest> {
        override fun createFromParcel(parcel: Parcel): DeleteAdyenPaymentRequest {
            return DeleteAdyenPaymentRequest(
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<DeleteAdyenPaymentRequest?> {
            return arrayOfNulls(size)
        }
    }
}
