// Stand-in for play-services-tasks (not served): the result of an asynchronous call, delivered to
// its listeners on the main thread, as the Places stand-in's calls give it.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}

class Task<T> internal constructor(work: () -> T) {
    private val result: T = work()
    private val onSuccess = mutableListOf<OnSuccessListener<T>>()

    init {
        Handler(Looper.getMainLooper()).post { onSuccess.forEach { it.onSuccess(result) } }
    }

    fun addOnSuccessListener(listener: OnSuccessListener<T>): Task<T> = apply { onSuccess.add(listener) }

    companion object {
        /** A task that computes its result at once; the listeners hear of it afterwards. */
        fun <T> of(work: () -> T): Task<T> = Task(work)
    }
}
