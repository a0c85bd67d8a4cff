// Stand-in for the Places SDK's model classes (not served): a search suggestion and a place with
// its address components, held as plain values.
package com.google.android.libraries.places.api.model

import android.text.SpannableString
import android.text.style.CharacterStyle
import com.google.android.gms.maps.model.LatLng

class AutocompletePrediction(val placeId: String, private val primary: String, private val secondary: String) {
    fun getPrimaryText(style: CharacterStyle?): SpannableString = SpannableString(primary)

    fun getSecondaryText(style: CharacterStyle?): SpannableString = SpannableString(secondary)

    fun getFullText(style: CharacterStyle?): SpannableString = SpannableString("$primary, $secondary")
}

class AddressComponent(val name: String, val shortName: String?, val types: List<String>)

class AddressComponents(private val components: List<AddressComponent>) {
    fun asList(): List<AddressComponent> = components
}

class Place(val id: String?, val address: String?, val latLng: LatLng?, val addressComponents: AddressComponents?) {
    enum class Field { ID, ADDRESS, LAT_LNG, ADDRESS_COMPONENTS }
}
