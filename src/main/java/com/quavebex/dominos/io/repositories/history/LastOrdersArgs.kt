package com.quavebex.dominos.io.repositories.history

class LastOrdersArgs : HistoryArgs()
