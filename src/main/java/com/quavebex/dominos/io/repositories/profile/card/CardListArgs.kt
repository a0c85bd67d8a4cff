/*
 * Field-less CardAction, a separate type from CardLoadAction though neither carries data.
 */
package com.quavebex.dominos.io.repositories.profile.card

class CardListArgs : CardAction()
