package com.quavebex.dominos.io.models.auth

class SocialSignUpRequest(
    var tokenForFacebook: String? = null,
    var accessToken: String? = null,
    var authArray: ByteArray? = null,
    var referralCode: String? = null,
    var gdpr: Map<String, Boolean>? = null
) {
    /** The consents as sent: each option's checkbox and whether it is ticked. */
    fun getGdpr(options: List<Consent?>?): Map<String, Boolean>? = options?.filterNotNull()?.associate { it.checkbox to it.ticked }
}
