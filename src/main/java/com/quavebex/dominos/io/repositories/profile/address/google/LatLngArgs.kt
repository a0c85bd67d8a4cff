package com.quavebex.dominos.io.repositories.profile.address.google

/** latLng is the position as "lat,lng", key the maps key, as the address screen passes them. */
class LatLngArgs(val latLng: String?, val key: String?, val language: String?) : GoogleArgs()
