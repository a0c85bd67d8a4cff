package com.quavebex.dominos.io.models.address.stores

/**
 * A store; storesTimes and attentionMessage are filled from the store-times reply.
 */
class Store(
    var id: String? = null,
    var storeName: String? = null,
    var fullAddress: String? = null,
    var latitude: Double? = null,
    var longitude: Double? = null,
    var distance: String? = null,
    var schedule: String? = null,
    var storesTimes: List<StoreTime> = arrayListOf(),
    var attentionMessage: String = ""
)
