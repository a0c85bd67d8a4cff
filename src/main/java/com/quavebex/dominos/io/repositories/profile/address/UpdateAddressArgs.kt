/*
 * AddressArgs holding the ProfileAddress to send as an update.
 */
package com.quavebex.dominos.io.repositories.profile.address

import com.quavebex.dominos.io.models.profile.ProfileAddress

class UpdateAddressArgs(val request: ProfileAddress) : AddressArgs()
