/*
 * Body of the profile PUT; every field but two starts null, while gdpr starts as an empty mutable
 * map and confirmPassword is non-null.
 */
package com.quavebex.dominos.io.models.profile

class ProfileDetailUpdateRequest(
    var firstName: String? = null,
    var lastName: String? = null,
    var contactPhone: String? = null,
    var countryCode: String? = null,
    var birthday: String? = null,
    var gdpr: MutableMap<String, Boolean>? = mutableMapOf(),
    var currentPassword: String? = null,
    var password: String? = null,
    var confirmPassword: String = ""
)
