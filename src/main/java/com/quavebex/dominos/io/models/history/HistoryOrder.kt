package com.quavebex.dominos.io.models.history

/** A past order as listed: when, what (a summary of its items) and the total. */
class HistoryOrder(val id: Int? = null, val date: String? = null, val description: String? = null, val total: String? = null)
