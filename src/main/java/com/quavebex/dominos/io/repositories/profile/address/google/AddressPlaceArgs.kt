/*
 * Geocoding by address text; language defaults to "el" when not passed.
 */
package com.quavebex.dominos.io.repositories.profile.address.google

class AddressPlaceArgs(val address: String?, val key: String?, val language: String? = "el") : GoogleArgs()
