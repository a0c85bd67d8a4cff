/*
 * Runs game requests by casting args to GameAction and handing them with the API to
 * PlayGameLambda.
 */
package com.quavebex.dominos.io.repositories.game

import android.content.Context
import com.quavebex.dominos.io.network.ApiInterface
import com.quavebex.dominos.io.repositories._base.repolivedata.coroutine.CoroutineLiveData

class GameRepository(private val apiRepository: ApiInterface) : CoroutineLiveData() {
    /**
     * A null args casts fine to GameAction?, while any other type throws ClassCastException.
     */
    override suspend fun fetchData(context: Context, args: Any?): Any? =
        PlayGameLambda(apiRepository, args as GameAction?).invoke()
}
