package com.quavebex.dominos.io.models.auth

class SocialSignUpRequest(
    var tokenForFacebook: String? = null,
    var accessToken: String? = null,
    var authArray: ByteArray? = null,
    var referralCode: String? = null,
    var gdpr: Map<String, Boolean>? = null
)
