/*
 * Holds the email and password of a sign-in request for Gson to serialize as JSON.
 */
package com.quavebex.dominos.io.models.auth

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SignInRequest(
    @field:Expose @field:SerializedName("email") var email: String? = null,
    @field:Expose @field:SerializedName("password") var password: String? = null
)
