/*
 * Store list reply; stores stays null when the JSON omits it.
 */
package com.quavebex.dominos.io.models.address.stores

class StoresResponse(val stores: List<Store>? = null) : BaseStoresResponse()
