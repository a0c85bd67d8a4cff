/*
 * Sealed root of card actions, so matching on them can be exhaustive.
 */
package com.quavebex.dominos.io.repositories.profile.card

sealed class CardAction
