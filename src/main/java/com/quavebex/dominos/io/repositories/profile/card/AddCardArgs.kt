/*
 * CardAction holding the card to add as an AddEveryPayCardRequest.
 */
package com.quavebex.dominos.io.repositories.profile.card

import com.quavebex.dominos.io.models.profile.AddEveryPayCardRequest

class AddCardArgs(val request: AddEveryPayCardRequest) : CardAction()
