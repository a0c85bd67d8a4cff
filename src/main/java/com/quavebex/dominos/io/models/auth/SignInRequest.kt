package com.quavebex.dominos.io.models.auth

import W5.FieldMarker
import W5.FieldName

/**
 * Both credentials are nullable and default to null; this class is not Parcelable.
 */
class SignInRequest(
    @field:FieldMarker @field:FieldName("email") var email: String? = null,
    @field:FieldMarker @field:FieldName("password") var password: String? = null
)
