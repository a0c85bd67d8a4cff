/*
 * Holds the new password, which Gson serializes under the password key.
 */
package com.quavebex.dominos.io.models.auth

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RenewPassWordRequest(@field:Expose @field:SerializedName("password") var password: String? = null)
