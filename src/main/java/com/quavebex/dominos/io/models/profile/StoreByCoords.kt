/*
 * Reply saying whether a store serves the posted coordinates; hasStore defaults to false.
 */
package com.quavebex.dominos.io.models.profile

class StoreByCoords(val hasStore: Boolean = false) : ProfileResponse()
