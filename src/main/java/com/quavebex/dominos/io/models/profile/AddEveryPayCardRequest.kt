/*
 * Request body carrying the token of a card to add.
 */
package com.quavebex.dominos.io.models.profile

class AddEveryPayCardRequest(var token: String? = null)
