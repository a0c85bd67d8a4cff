package com.quavebex.dominos.io.repositories.history

import android.content.Context
import com.quavebex.dominos.io.network.ApiInterface
import com.quavebex.dominos.io.repositories._base.repolivedata.coroutine.CoroutineLiveData

class HistoryRepository(private val apiRepository: ApiInterface) : CoroutineLiveData() {
    override suspend fun fetchData(context: Context, args: Any?): Any? =
        HistoryLambda(apiRepository, args as HistoryArgs?).invoke()
}
