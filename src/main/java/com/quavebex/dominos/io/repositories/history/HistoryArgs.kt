/*
 * Sealed root of history arguments; LastOrdersArgs and ReorderArgs extend it.
 */
package com.quavebex.dominos.io.repositories.history

sealed class HistoryArgs
