// Stand-in for the Places SDK (com.google.android.libraries.places is not served): its entry point.
// The client it creates answers from the stand-in's address data (stubs/backend/places.tsv).
package com.google.android.libraries.places.api

import android.content.Context
import com.google.android.libraries.places.api.net.PlacesClient

object Places {
    private var apiKey: String? = null

    fun initialize(context: Context, apiKey: String) {
        this.apiKey = apiKey
    }

    fun isInitialized(): Boolean = apiKey != null

    fun createClient(context: Context): PlacesClient {
        check(isInitialized()) { "Places must be initialized first." }
        return PlacesClient()
    }
}
