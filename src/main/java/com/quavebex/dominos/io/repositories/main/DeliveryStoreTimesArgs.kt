/*
 * MainArgs with both address and store ids, either of them nullable.
 */
package com.quavebex.dominos.io.repositories.main

class DeliveryStoreTimesArgs(val addressId: String?, val storeId: String?) : MainArgs()
