package com.quavebex.dominos.io.repositories.downloads

import android.content.Context
import com.quavebex.dominos.io.network.ApiInterface
import com.quavebex.dominos.io.repositories._base.repolivedata.coroutine.CoroutineLiveData
import com.quavebex.dominos.io.repositories.download.DownloadArgs
import com.quavebex.dominos.io.repositories.download.DownloadLambda
import kotlinx.coroutines.coroutineScope

/**
 * Downloads a file (the allergens document) through the API. fetchData casts args to DownloadArgs?,
 * so a non-null argument of any other type fails with ClassCastException.
 */
class DownloadRepository(private val apiRepository: ApiInterface) :
    CoroutineLiveData() {

    override suspend fun fetchData(applicationContext: Context, args: Any?): Any? {
        return runDownload(applicationContext, args as DownloadArgs?)
    }

    protected suspend fun runDownload(applicationContext: Context, args: DownloadArgs?): Any? =
        coroutineScope {
            DownloadLambda(apiRepository, args).invoke()
        }

}
