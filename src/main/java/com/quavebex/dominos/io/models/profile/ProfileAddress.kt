/*
 * Models a delivery address. It can be built from an address lookup or from a geocoding reply, and
 * neither way sets id, type, friendlyName, phone, floor, doorBell or deliveryComments. editMode is
 * app-side state that is not sent, and copy carries it over, so a copy of an address being edited
 * is also in edit mode.
 */
package com.quavebex.dominos.io.models.profile

import com.quavebex.dominos.io.models.autoComplete.Address
import com.quavebex.dominos.io.models.google.GoogleResponse

/**
 * The Address constructor writes latlng as "latitude,longitude", for example "37.98,23.72". It is
 * null when the lookup has no latlng, and the geocoding constructor never sets it.
 */
class ProfileAddress(
    var id: String? = null,
    var friendlyName: String? = null,
    var phone: String? = null,
    var floor: String? = null,
    var doorBell: String? = null,
    var deliveryComments: String? = null,
    var street: String? = null,
    var number: String? = null,
    var postalCode: String? = null,
    var area: String? = null,
    var city: String? = null,
    var countryCode: String? = null,
    var latitude: Double? = null,
    var longitude: Double? = null,
    var latlng: String? = null,
    var type: Int? = null
) {
    /** Whether the address is being edited (kept on the app, never sent). */
    @Transient var editMode: Boolean = false
    /**
     * Read-only view of editMode; change it through the var.
     */
    val isEditMode: Boolean get() = editMode

    /** The address found on the add-address screen. */
    constructor(address: Address) : this(
        street = address.street, number = address.number, postalCode = address.postcode, area = address.area, city = address.city,
        countryCode = address.countryCode, latitude = address.lat, longitude = address.lng, latlng = address.latlng?.let { "${it.latitude},${it.longitude}" }
    )

    /** The geocoded address (after [GoogleResponse.setFromAddressComponents]). */
    constructor(response: GoogleResponse) : this(
        street = response.street, number = response.number, postalCode = response.postalCode, area = response.area, city = response.city,
        countryCode = response.countryCode, latitude = response.latitude, longitude = response.longitude
    )

    /** Another address with the same values (edit mode too). */
    fun copy() = ProfileAddress(id, friendlyName, phone, floor, doorBell, deliveryComments, street, number, postalCode, area, city, countryCode, latitude, longitude, latlng, type)
        .also { it.editMode = editMode }
}
