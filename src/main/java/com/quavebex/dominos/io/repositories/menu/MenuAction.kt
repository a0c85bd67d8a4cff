/*
 * Sealed root of menu actions; MenuArgs with store, method and time is one.
 */
package com.quavebex.dominos.io.repositories.menu

sealed class MenuAction
