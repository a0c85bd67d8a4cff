/*
 * Field-less LoyaltyRequest; its type alone selects the counters request.
 */
package com.quavebex.dominos.io.repositories.loyalty

class LoyaltyCountersRequest : LoyaltyRequest()
