package com.quavebex.dominos.io.repositories.history

/** What a failed history request's state carries as its data, so the screen knows how to tell it. */
sealed class HistoryResult

/** The failure is shown as an error message. */
class HistoryErrorResult : HistoryResult()

/** The failure is shown as an empty history. */
class HistoryEmptyResult : HistoryResult()
