/*
 * Carries one game code to the game call; it may be null.
 */
package com.quavebex.dominos.io.models.game

class GameCodeRequest(val code: String?)
