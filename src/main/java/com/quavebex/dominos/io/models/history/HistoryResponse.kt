/*
 * Past-orders reply with a succeeded check and a never-null order list.
 */
package com.quavebex.dominos.io.models.history

import android.content.Context
import com.quavebex.dominos.io.models._base.BaseResponse

class HistoryResponse(val orderHistories: List<HistoryOrder>? = null) : BaseResponse() {
    @JvmName("succeeded")
    fun isSuccess(): Boolean = isSuccess

    /**
     * A null orderHistories gives an empty list; context is never read.
     */
    fun getOrdersHistory(context: Context): List<HistoryOrder> = orderHistories ?: listOf()
}
