/*
 * Empty argument type with no fields; only its class identifies it.
 */
package com.quavebex.dominos.io.repositories.adyen.cards

class AdyenCardsArgs
