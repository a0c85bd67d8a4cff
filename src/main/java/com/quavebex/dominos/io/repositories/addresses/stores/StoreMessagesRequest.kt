/*
 * StoresArgs subtype with no store id, unlike StoresMessagesRequest.
 */
package com.quavebex.dominos.io.repositories.addresses.stores

class StoreMessagesRequest : StoresArgs()
