/*
 * Sealed root of the saved-address and store-by-coordinates arguments.
 */
package com.quavebex.dominos.io.repositories.profile.address

sealed class AddressArgs
