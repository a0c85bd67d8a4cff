package com.quavebex.dominos.io.models.auth

import W5.FieldMarker
import W5.FieldName

/**
 * Carries only the password and, unlike the parcelable models, has no Parcel support.
 */
class RenewPassWordRequest(@field:FieldMarker @field:FieldName("password") var password: String? = null)
