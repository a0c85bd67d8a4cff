/*
 * Sealed root that LoyaltyRepository casts its args to, with no null allowed.
 */
package com.quavebex.dominos.io.repositories.loyalty

sealed class LoyaltyRequest
