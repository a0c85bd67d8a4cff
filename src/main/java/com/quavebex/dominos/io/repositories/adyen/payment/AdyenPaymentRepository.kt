/*
 * Sends a payment checkout request through the API as a CoroutineLiveData source: fetchData
 * accepts only PaymentArgs or null, and performWithArgs returns the response or raises an error
 * the response flags as an IllegalArgumentException.
 */
package com.quavebex.dominos.io.repositories.adyen.payment

import android.content.Context
import com.quavebex.dominos.io.network.ApiInterface
import com.quavebex.dominos.io.repositories._base.repolivedata.coroutine.CoroutineLiveData
import kotlinx.coroutines.coroutineScope

class AdyenPaymentRepository(private val apiRepository: ApiInterface) : CoroutineLiveData() {
    override suspend fun fetchData(context: Context, args: Any?): Any {
        // Null passes this check but is rejected in performWithArgs, and any other type throws
        // here.
        return when (args) {
            is PaymentArgs, null -> performWithArgs(context, args as PaymentArgs?)
            else -> throw ClassCastException()
        }
    }

    protected suspend fun performWithArgs(context: Context, args: PaymentArgs?): Any {
        return coroutineScope {
            if (args == null) throw IllegalArgumentException("Illegal argument for PaymentArgs")

            //1
            var result = apiRepository.checkout(args.request)

            //2
            if (result.showError)
                // The message prefers the response's visible text, then the nested error's, then a
                // fixed string.
                throw IllegalArgumentException(result.visible ?: result.error?.visible ?: "Unknown error")

            //3
            result
        }
    }
}
