/*
 * Body of the reorder call; every field may be null.
 */
package com.quavebex.dominos.io.models.history

class ReorderRequest(val customerId: String?, val locale: String?, val orderId: String?, val couponSource: String?)
