package com.quavebex.dominos.io.models.auth

/**
 * Sign-up form. birthDate is dd/MM/yyyy; gdpr maps each consent checkbox to its state.
 */
data class SignUpRequest(
    var firstName: String? = null,
    var lastName: String? = null,
    var email: String? = null,
    var contactPhone: String? = null,
    var mobile: String? = null,
    var countryCode: String? = null,
    var birthDate: String? = null,
    var password: String? = null,
    var confirmPassword: String? = null,
    var gdpr: MutableMap<String, Boolean>? = null,
    var referralCode: String? = null
) : java.io.Serializable
