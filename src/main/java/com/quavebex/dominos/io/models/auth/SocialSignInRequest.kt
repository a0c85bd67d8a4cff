/*
 * Social sign-in request; every field is mutable and may be null.
 */
package com.quavebex.dominos.io.models.auth

class SocialSignInRequest(
    var token: String? = null,
    var tokenForFacebook: String? = null,
    var authArray: ByteArray? = null
)
