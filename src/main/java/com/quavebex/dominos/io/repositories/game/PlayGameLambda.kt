/*
 * Sends a game request through the API and either returns the response or turns it into an
 * exception. The caller gets error, login-needed and successful responses unchanged.
 */
package com.quavebex.dominos.io.repositories.game

import com.quavebex.dominos.io.models.game.GameResponse
import com.quavebex.dominos.io.network.ApiInterface

class PlayGameLambda(private val api: ApiInterface, private val args: GameAction?) {


    suspend operator fun invoke(): GameResponse =
        when (args) {
            is FetchGameAction -> {
                val response = api!!.playGameAsync(args.request).await()

                if (response.containsError || response.needsManualLogin || response.needsAutoLogin || response.isSuccess()) {
                    response
                } else {
                    // Any other response fails with its visible error text, or "Unknown" when
                    // there is none.
                    throw IllegalArgumentException(
                        response.error?.visible ?: "Unknown"
                    )
                }
            }
            else -> {
                throw IllegalArgumentException("Illegal argument for GameArg")
            }
        }
}
