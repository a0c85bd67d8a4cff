/*
 * MainArgs with only a nullable store id, as carry-out times need no address.
 */
package com.quavebex.dominos.io.repositories.main

class CarryOutStoreTimesArgs(val storeId: String?) : MainArgs()
