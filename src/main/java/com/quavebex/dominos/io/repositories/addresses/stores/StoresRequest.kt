/*
 * StoresArgs subtype whose storeId may be null.
 */
package com.quavebex.dominos.io.repositories.addresses.stores

class StoresRequest(val storeId: String?) : StoresArgs()
