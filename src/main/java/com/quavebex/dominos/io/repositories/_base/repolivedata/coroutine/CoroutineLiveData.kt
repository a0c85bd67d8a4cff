/*
 * Runs a repository fetch in a background coroutine and reports it through the RepoLiveData
 * callbacks. execute launches on Dispatchers.IO under one Job and calls onLoading, then fetchData,
 * then onSuccess or onError, with each callback switched to the main dispatcher. onCleared cancels
 * that Job, which stops any unfinished fetch.
 */
package com.quavebex.dominos.io.repositories._base.repolivedata.coroutine

import android.content.Context
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import livedata.RepoLiveData

abstract class CoroutineLiveData : RepoLiveData<Any?>(), CoroutineScope {

    /**
     * One parent Job is shared by every launch; once it is cancelled, new launches on this scope
     * do not run.
     */
    val job = Job()
    override val coroutineContext: CoroutineContext = job + Dispatchers.IO

    override fun onCleared() {
        job.cancel()
    }

    protected abstract suspend fun fetchData(context: Context, args: Any?): Any?

    override fun execute(context: Context, args: Any?) {
        launch {
            // This runs outside the try, so an exception from onLoading never reaches onError.
            setupBlock(args)
            try {
                val result = fetchData(context, args)
                resultBlock(result, args)
            } catch (expection: Throwable) {
                errorBlock(context, expection, args)
            }
        }
    }

    // Callbacks are delivered on the main thread
    private suspend fun setupBlock(args: Any?) = withContext(Dispatchers.Main) {
        onLoading(args)
    }

    private suspend fun resultBlock(result: Any?, args: Any?) = withContext(Dispatchers.Main) {
        onSuccess(result, args)
    }

    private suspend fun errorBlock(context: Context, expection: Throwable, args: Any?) = withContext(Dispatchers.Main) {
        onError(context, expection, args)
    }
}
