/*
 * Sealed root of the store arguments, so a when over it can be exhaustive.
 */
package com.quavebex.dominos.io.repositories.addresses.stores

sealed class StoresArgs
