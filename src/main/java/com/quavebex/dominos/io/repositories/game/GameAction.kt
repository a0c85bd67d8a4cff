/*
 * Sealed root of game actions, the type GameRepository casts its args to.
 */
package com.quavebex.dominos.io.repositories.game

sealed class GameAction
