package com.quavebex.dominos.io.models.countryCode

/** A dialling code ("+30") of a country ("GR"), with the country's name and flag. */
data class CountryCode(val code: String, val emoji: String, val name: String?, val country: String)
