/*
 * Callbacks GameViewModel sends to the game screen; empty default bodies let implementers override
 * only what they need.
 */
package com.quavebex.dominos.ui.main.game

import com.quavebex.dominos.io.models.game.GameResponse
import com.quavebex.dominos.io.models.profile.PagesResponse
import com.quavebex.dominos.ui.base.MvpView

interface GameView : MvpView {
    fun onGameResult(gameResponse: GameResponse) {}
    fun onError(error: String) {}

    fun onPagesLoaded(pages: PagesResponse) {}
    fun onPagesError(error: String) {}
}
