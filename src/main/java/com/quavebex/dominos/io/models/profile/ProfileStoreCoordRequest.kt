package com.quavebex.dominos.io.models.profile

class ProfileStoreCoordRequest(var lat: Double? = null, var lng: Double? = null, var latlng: String? = null)
