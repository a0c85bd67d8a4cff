/*
 * A time slot; slots whose time is null are dropped from the picker.
 */
package com.quavebex.dominos.io.models.address.stores

class StoreTime(val id: String? = null, val time: String? = null)
