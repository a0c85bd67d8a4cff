/*
 * CardAction with the nullable id of the card to delete.
 */
package com.quavebex.dominos.io.repositories.profile.card

class DeleteCardArgs(val id: String?) : CardAction()
