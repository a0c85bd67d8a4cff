package com.quavebex.dominos.io.models.auth

import com.google.gson.annotations.Expose as FieldMarker
import com.google.gson.annotations.SerializedName as FieldName

/**
 * Carries only the password and, unlike the parcelable models, has no Parcel support.
 */
class RenewPassWordRequest(@field:FieldMarker @field:FieldName("password") var password: String? = null)
