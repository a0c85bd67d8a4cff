/*
 * Marks a sign-in result as an AuthResponse subtype with no fields of its own, which can still be
 * passed between components as a Parcelable.
 */
package com.quavebex.dominos.io.models.auth

import android.os.Parcel
import android.os.Parcelable

class SignInResponse() : AuthResponse(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes one int that createFromParcel reads and discards, keeping the reader and writer
        // in step.
        parcel.writeInt(1)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SignInResponse> {
        override fun createFromParcel(parcel: Parcel): SignInResponse {
            parcel.readInt()
            return SignInResponse()
        }

        override fun newArray(size: Int): Array<SignInResponse?> {
            return arrayOfNulls(size)
        }
    }
}
