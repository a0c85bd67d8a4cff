/*
 * Add-card reply that adds no fields to ProfileResponse.
 */
package com.quavebex.dominos.io.models.profile

class ProfileAddCardResponse : ProfileResponse()
