package com.quavebex.dominos.io.models.profile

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
    val isEditMode: Boolean get() = editMode
}
