package com.quavebex.dominos.io.repositories.downloads

import android.content.Context
import com.quavebex.dominos.io.network.ApiInterface
import com.quavebex.dominos.io.repositories._base.repolivedata.coroutine.CoroutineLiveData
import kotlinx.coroutines.coroutineScope

/**
 * fetchData casts args to DskArgs?, so a non-null argument of any other type fails with
 * ClassCastException.
 */
class DownloadRepository(private val apiRepository: ApiInterface) :
    CoroutineLiveData() {

    override suspend fun fetchData(applicationContext: Context, args: Any?): Any? {
        return runDownload(applicationContext, args as DskArgs?)
    }

    protected suspend fun runDownload(applicationContext: Context, args: DskArgs?): Any? =
        coroutineScope {
            // no DskArgs case is handled here
            throw NoWhenBranchMatchedException()
        }

}
