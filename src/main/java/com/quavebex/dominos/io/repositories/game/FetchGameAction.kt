/*
 * GameAction carrying the GameCodeRequest that the play-game call posts.
 */
package com.quavebex.dominos.io.repositories.game

import com.quavebex.dominos.io.models.game.GameCodeRequest

class FetchGameAction(val request: GameCodeRequest) : GameAction()
