/*
 * Validates MyPos arguments after casting them to a nullable MyPosRequestArgs. The when statement
 * has only an else branch, so every call, including one with a null argument, throws
 * NoWhenBranchMatchedException.
 */
package com.quavebex.dominos.io.repositories.mypos

import android.content.Context
import com.quavebex.dominos.io.network.ApiInterface
import com.quavebex.dominos.io.repositories._base.repolivedata.coroutine.CoroutineLiveData
import kotlinx.coroutines.coroutineScope

class MyPosRepository(private val apiRepository: ApiInterface) : CoroutineLiveData() {
    override suspend fun fetchData(context: Context, args: Any?): Any? {
        return validateMyPos(context, args as MyPosRequestArgs?)
    }

    protected suspend fun validateMyPos(context: Context?, action: MyPosRequestArgs?): Any? = coroutineScope<Any?> {
        when (action) {
            else -> throw NoWhenBranchMatchedException()
        }
    }
}
