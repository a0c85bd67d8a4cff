package com.quavebex.dominos.io.models.auth

/** Confirms an account with the code the user received. */
class ValidateAuthRequest(var email: String? = null, var code: String? = null)
