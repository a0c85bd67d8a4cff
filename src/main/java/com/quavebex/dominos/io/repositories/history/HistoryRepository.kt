/*
 * Runs order-history requests: fetchData hands the HistoryArgs to HistoryLambda, getEntities
 * starts a last-orders load, and onError can replace the default failure with a FAILED state whose
 * data is the chosen HistoryResult.
 */
package com.quavebex.dominos.io.repositories.history

import android.content.Context
import com.quavebex.dominos.io.network.ApiInterface
import com.quavebex.dominos.io.repositories._base.repolivedata.coroutine.CoroutineLiveData
import resource.Resource
import resource.ResourceStatus

class HistoryRepository(private val apiRepository: ApiInterface) : CoroutineLiveData() {
    override suspend fun fetchData(context: Context, args: Any?): Any? =
        HistoryLambda(apiRepository, args as HistoryArgs?).invoke()

    /** Loads the last orders; a failed state carries errorResultType as its data. */
    fun getEntities(context: Context, errorResultType: HistoryResult) = execute(context, LastOrdersArgs(errorResultType))

    override fun onError(context: Context, error: Throwable, args: Any?) {
        // Other args, or LastOrdersArgs whose errorResult is null, go to the base handling and
        // return.
        val result = (args as? LastOrdersArgs)?.errorResult ?: return super.onError(context, error, args)
        getStateFlow().postState(Resource(ResourceStatus.FAILED, args, data = result, error = error))
    }
}
