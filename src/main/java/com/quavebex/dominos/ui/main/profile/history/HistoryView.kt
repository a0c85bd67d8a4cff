package com.quavebex.dominos.ui.main.profile.history

import com.quavebex.dominos.io.models.history.HistoryResponse
import com.quavebex.dominos.ui.base.MvpView

/** The order history as its view-model sees it. */
interface HistoryView : MvpView {
    fun showOrders(response: HistoryResponse)

    fun showEmptyState()
}
