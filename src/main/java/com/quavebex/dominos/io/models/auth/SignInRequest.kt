package com.quavebex.dominos.io.models.auth

import com.google.gson.annotations.Expose as FieldMarker
import com.google.gson.annotations.SerializedName as FieldName

/**
 * Both credentials are nullable and default to null; this class is not Parcelable.
 */
class SignInRequest(
    @field:FieldMarker @field:FieldName("email") var email: String? = null,
    @field:FieldMarker @field:FieldName("password") var password: String? = null
)
