/*
 * Server reply listing the user's saved addresses; addresses defaults to null, so readers must
 * handle a missing list.
 */
package com.quavebex.dominos.io.models.profile

class ProfileAddressesListResponse(val addresses: List<ProfileAddress>? = null) : ProfileResponse()
