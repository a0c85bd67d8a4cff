package com.quavebex.dominos.io.repositories.menu

/**
 * Loads the menu of a store for a delivery method ("D" delivery, "C" carry-out) and time.
 */
class MenuArgs(
    val storeId: String?,
    val deliveryMethod: String?,
    val time: String?,
    val addressId: String? = null
) : MenuAction() {
    val serviceType: String? get() = deliveryMethod
}
