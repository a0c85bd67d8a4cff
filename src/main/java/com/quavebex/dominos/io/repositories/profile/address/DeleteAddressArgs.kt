/*
 * AddressArgs whose request getter returns the same address it was given, unchanged.
 */
package com.quavebex.dominos.io.repositories.profile.address

import com.quavebex.dominos.io.models.profile.ProfileAddress

class DeleteAddressArgs(val address: ProfileAddress) : AddressArgs() {
    val request: ProfileAddress get() = address
}
