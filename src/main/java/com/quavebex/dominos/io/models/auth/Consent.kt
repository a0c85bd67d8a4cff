/*
 * Models one consent checkbox from an auth response. Gson fills its annotated fields from JSON,
 * and the UI changes ticked and showError while the user fills in the form. Given the sibling
 * options, it picks the first required, unticked option that has confirmation text and returns
 * that text. A member extension swaps an option inside a mutable list. The object travels through
 * a Parcel, where each boolean goes as the int 1 or 0 and every field must be read in the order it
 * was written.
 */
package com.quavebex.dominos.io.models.auth

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import android.os.Parcel
import android.os.Parcelable

data class Consent(
    @field:Expose @field:SerializedName("checkbox") val checkbox: String,
    @field:Expose @field:SerializedName("required") var required: Boolean = false,
    @field:Expose @field:SerializedName("ticked") var ticked: Boolean = false,
    @field:Expose @field:SerializedName("description") val description: String? = null,
    @field:Expose @field:SerializedName("error") val error: String? = null,
    @field:Expose @field:SerializedName("depend") val depend: String? = null,
    @field:Expose @field:SerializedName("confirmation") val confirmation: String? = null,
    var showError: Boolean = false
) : Parcelable {

    /**
     * Returns the first option that is required, not ticked and carries confirmation text. A null
     * list gives null through the safe call on get, and an empty filtered list gives null through
     * the early return.
     */
    private fun hasRequiredField(
        itemChildrens: List<Consent?>?
    ): Consent? {
        val listChecker = itemChildrens
            ?.filter { x -> x?.required == true }
            ?.filter { x -> x?.ticked == false }
            ?.filter { x -> x?.confirmation != null }

        if (listChecker != null && listChecker.isEmpty()) {
            return null
        }

        return listChecker?.get(0)
    }

    fun getConfirmationMessage(
        itemChildrens: List<Consent?>?
    ): String? {
        return when (val consent = hasRequiredField(itemChildrens)) {
            null -> null
            else -> consent.confirmation ?: ""
        }
    }

    /**
     * Both checks compare checkbox with a fixed key, so a single option matches at most one of
     * them.
     */
    fun isPrivacyData(): Boolean {
        return checkbox == "prv_data"
    }

    fun isPrivacyMore(): Boolean {
        return checkbox == "info_loyalty"
    }

    /**
     * Finds the first element equal under data-class equality, which compares every constructor
     * property, and puts the given consent at that same index. With no match the list comes back
     * unchanged, and a null receiver yields a new empty list.
     */
    fun MutableList<Consent?>?.replaceOptions(consent: Consent): MutableList<Consent?>? {
        return this?.let {
            when (val position = this.indexOf(consent)) {
                -1 -> this
                else -> {
                    this.removeAt(position)
                    this.add(position, consent)
                    this
                }
            }
        } ?: arrayListOf()
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(checkbox)
        parcel.writeInt(if (required) 1 else 0)
        parcel.writeInt(if (ticked) 1 else 0)
        parcel.writeString(description)
        parcel.writeString(error)
        parcel.writeString(depend)
        parcel.writeString(confirmation)
        parcel.writeInt(if (showError) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Consent> {
        override fun createFromParcel(parcel: Parcel): Consent {
            // Arguments follow the exact order of writeToParcel. Checkbox is unwrapped with !!, so
            // a parcel whose first string is null throws here.
            return Consent(
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<Consent?> {
            return arrayOfNulls(size)
        }
    }
}
