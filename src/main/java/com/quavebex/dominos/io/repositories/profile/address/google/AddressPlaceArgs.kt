package com.quavebex.dominos.io.repositories.profile.address.google

class AddressPlaceArgs(val address: String?, val components: String?, val language: String? = "el") : GoogleArgs()
