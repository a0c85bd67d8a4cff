package com.quavebex.dominos.io.repositories.download

import android.content.Context
import com.quavebex.dominos.io.network.ApiInterface
import com.quavebex.dominos.io.repositories._base.repolivedata.coroutine.CoroutineLiveData

class DownloadRepository(private val apiRepository: ApiInterface) : CoroutineLiveData() {
    override suspend fun fetchData(context: Context, args: Any?): Any? =
        DownloadLambda(apiRepository, args as DownloadArgs?).invoke()
}
