package com.quavebex.dominos.io.repositories.libra

import android.content.Context
import com.quavebex.dominos.io.network.ApiInterface
import com.quavebex.dominos.io.repositories._base.repolivedata.coroutine.CoroutineLiveData
import kotlinx.coroutines.coroutineScope

/**
 * Creates an api repository with coroutine support
 *@property [apiRepository] Interface used to request data
 */
class LibraRepository(private val apiRepository: ApiInterface): CoroutineLiveData() {
    /**
     * A non-null args of any other type fails this cast with ClassCastException; null passes
     * through as a null request.
     */
    override suspend fun fetchData(context: Context, args: Any?) = executeWith(context, args as LibraRequest?)

    /**
     * coroutineScope waits for any child coroutines before returning and rethrows their failures
     * here.
     */
    protected suspend fun executeWith(context: Context, args: LibraRequest?) = coroutineScope { LibraFetchCoroutine(args, this@LibraRepository).invoke() }
}
