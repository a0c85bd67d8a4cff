/*
 * Field-less LoyaltyRequest; its type alone selects the history request.
 */
package com.quavebex.dominos.io.repositories.loyalty

class LoyaltyHistoryRequest : LoyaltyRequest()
