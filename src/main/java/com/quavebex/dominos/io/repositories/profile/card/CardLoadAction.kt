/*
 * Field-less CardAction; only its type tells it apart from CardListArgs.
 */
package com.quavebex.dominos.io.repositories.profile.card

class CardLoadAction : CardAction()
