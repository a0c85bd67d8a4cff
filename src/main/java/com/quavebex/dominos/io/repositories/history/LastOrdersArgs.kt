package com.quavebex.dominos.io.repositories.history

/** The last orders; errorResult, when given, is the data of the state a failure publishes. */
class LastOrdersArgs(val errorResult: HistoryResult? = null) : HistoryArgs()
