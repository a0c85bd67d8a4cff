/*
 * StoresArgs subtype carrying a nullable storeId, unlike StoreMessagesRequest.
 */
package com.quavebex.dominos.io.repositories.addresses.stores

class StoresMessagesRequest(val storeId: String?) : StoresArgs()
