package com.quavebex.dominos.io.repositories.main

import android.content.Context
import com.quavebex.dominos.io.network.ApiInterface
import com.quavebex.dominos.io.repositories._base.repolivedata.coroutine.CoroutineLiveData
import kotlinx.coroutines.coroutineScope
import livedata.LiveDataPair

/**
 * Runs the auth requests ([MainRequest]); one instance is shared, so every screen reads the same
 * [requestState].
 */
class AuthRepository(val api: ApiInterface) : CoroutineLiveData() {

    override suspend fun fetchData(context: Context, args: Any?): Any? =
        coroutineScope { AuthCoroutine(args as MainRequest, this@AuthRepository).invoke() }

    fun sendRequest(context: Context, mainRequest: MainRequest) = execute(context, mainRequest)

    val requestState: LiveDataPair get() = liveDataPair()
}
