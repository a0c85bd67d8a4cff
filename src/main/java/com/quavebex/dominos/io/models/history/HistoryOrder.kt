package com.quavebex.dominos.io.models.history

class HistoryOrder(val id: String? = null)
