/*
 * Fetches the last orders or reorders through the API, choosing the call by the type of args and
 * returning the response only when it reports success.
 */
package com.quavebex.dominos.io.repositories.history

import com.quavebex.dominos.io.models._base.BaseResponse
import com.quavebex.dominos.io.models.history.HistoryResponse
import com.quavebex.dominos.io.models.history.ReorderResponse
import com.quavebex.dominos.io.network.ApiInterface

class HistoryLambda(
    private val api: ApiInterface?,
    private val args: HistoryArgs?
) {
    suspend operator fun invoke(): BaseResponse =
        when (args) {
            is LastOrdersArgs -> {
                val response: HistoryResponse = api!!.getLastOrders().await()
                // Any response that is not successful, including one that needs login, throws
                // IllegalArgumentException with its visible error text or "Unknown".
                if(response.isSuccess()) {
                    response
                } else {
                     throw IllegalArgumentException(response.error?.visible ?: "Unknown")
                }

            }
            is ReorderArgs -> {
                var response: ReorderResponse = api!!.reorder(args.request).await()
                if(response.isSuccess()) {
                    response
                } else {
                    throw IllegalArgumentException(response.error?.visible ?: "Unknown")
                }
            }
            else -> {
                // Null args also reach this branch, since neither type check matches null.
                throw IllegalArgumentException("Illegal argument for HistoryArgs")
            }
        }
}
