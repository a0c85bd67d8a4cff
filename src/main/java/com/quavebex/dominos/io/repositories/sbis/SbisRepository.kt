/*
 * Plugs into the shared CoroutineLiveData fetch hook by casting the untyped args to a nullable
 * SbisRequest and passing them with the context to execute.
 */
package com.quavebex.dominos.io.repositories.sbis

import android.content.Context
import com.quavebex.dominos.io.models._base.BaseResponse
import com.quavebex.dominos.io.network.ApiInterface
import com.quavebex.dominos.io.repositories._base.repolivedata.coroutine.CoroutineLiveData
import kotlinx.coroutines.coroutineScope

class SbisRepository(private val apiRepository: ApiInterface) : CoroutineLiveData() {

    /**
     * A null args survives the nullable cast, while an object of another type throws
     * ClassCastException.
     */
    override suspend fun fetchData(context: Context, args: Any?): Any? = execute(context, args as SbisRequest?)

    protected suspend fun execute(context: Context, args: SbisRequest?): BaseResponse {
        return coroutineScope {
            when (args) {

                else -> throw NoWhenBranchMatchedException()
            }
        }
    }
}
