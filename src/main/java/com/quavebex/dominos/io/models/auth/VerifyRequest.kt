package com.quavebex.dominos.io.models.auth

/** Asks for the verification e-mail to be sent again. */
class VerifyRequest(var email: String? = null)
