package com.quavebex.dominos.io.models.address

class MyAddress(
    val id: String? = null,
    val storeId: String? = null,
    val fullAddressName: String? = null,
    val selected: Boolean = false
)
