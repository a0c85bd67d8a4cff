/*
 * AddressArgs holding the ProfileAddress to post as a new address.
 */
package com.quavebex.dominos.io.repositories.profile.address

import com.quavebex.dominos.io.models.profile.ProfileAddress

class AddAddressArgs(val request: ProfileAddress) : AddressArgs()
