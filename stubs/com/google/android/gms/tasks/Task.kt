// Stand-in for play-services-tasks (not served): the result of an asynchronous call, delivered to
// its listeners on the main thread, as the Places stand-in's calls give it.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}

class Task<T> internal constructor(work: () -> T) {
    private var result: T? = null
    private var failure: Exception? = null
    private val onSuccess = mutableListOf<OnSuccessListener<T>>()
    private val onFailure = mutableListOf<OnFailureListener>()

    init {
        try {
            result = work()
        } catch (e: Exception) {
            failure = e
        }
        Handler(Looper.getMainLooper()).post {
            failure?.let { e -> onFailure.forEach { it.onFailure(e) } } ?: onSuccess.forEach { it.onSuccess(result as T) }
        }
    }

    fun addOnSuccessListener(listener: OnSuccessListener<T>): Task<T> = apply { onSuccess.add(listener) }

    fun addOnFailureListener(listener: OnFailureListener): Task<T> = apply { onFailure.add(listener) }

    companion object {
        /** A task that computes its result at once; the listeners hear of it afterwards. */
        fun <T> of(work: () -> T): Task<T> = Task(work)
    }
}
