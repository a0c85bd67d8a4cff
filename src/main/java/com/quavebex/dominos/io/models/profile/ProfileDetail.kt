/*
 * Profile fields shared by the profile replies, every one nullable and mutable; it extends
 * ProfileResponse so it can be parsed as a reply itself.
 */
package com.quavebex.dominos.io.models.profile

open class ProfileDetail(
    var id: String? = null,
    var email: String? = null,
    var firstName: String? = null,
    var lastName: String? = null,
    var contactPhone: String? = null,
    var countryCode: String? = null,
    var birthday: String? = null
) : ProfileResponse()
