package com.quavebex.dominos.io.repositories.profile.address.google

/** latitude carries "lat,lng" and longitude the maps key, as the address screen passes them. */
class LatLngArgs(val latitude: String?, val longitude: String?, val language: String?) : GoogleArgs()
