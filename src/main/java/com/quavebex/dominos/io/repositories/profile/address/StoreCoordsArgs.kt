/*
 * AddressArgs wrapping the coordinates request used to find a serving store.
 */
package com.quavebex.dominos.io.repositories.profile.address

import com.quavebex.dominos.io.models.profile.ProfileStoreCoordRequest

class StoreCoordsArgs(val request: ProfileStoreCoordRequest) : AddressArgs()
