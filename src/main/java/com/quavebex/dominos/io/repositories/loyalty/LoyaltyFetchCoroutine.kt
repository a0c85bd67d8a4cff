/*
 * Performs the single loyalty API call chosen by the runtime type of the request, awaits the
 * deferred result and decides whether the response is handed back or turned into an exception. The
 * repository only supplies the api client, and the three branches share one acceptance test.
 */
package com.quavebex.dominos.io.repositories.loyalty

import com.quavebex.dominos.io.models._base.BaseResponse

internal class LoyaltyFetchCoroutine(private val args: LoyaltyRequest, private val repository: LoyaltyRepository) {

    suspend operator fun invoke(): BaseResponse {
        return when(args){
            is LoyaltyCountersRequest -> {
                val response = repository.api.getLoyaltyCountersAsync().await()

                // Responses flagged as errors or as needing manual or automatic login are
                // returned, not thrown, so the caller handles them. Only a response with none of
                // the four flags fails, with the error's visible text or Unknown.
                return if(response.containsError || response.needsManualLogin || response.needsAutoLogin || response.isSuccess) {
                    response
                }
                else throw IllegalArgumentException(response.error?.visible ?: "Unknown")
            }

            is LoyaltyHistoryRequest -> {
                val response = repository.api.getLoyaltyHistoryAsync().await()

                return if(response.containsError || response.needsManualLogin || response.needsAutoLogin || response.isSuccess) {
                    response
                }
                else throw IllegalArgumentException(response.error?.visible ?: "Unknown")
            }

            is LoyaltyReferralRequest -> {
                val response = repository.api.getLoyaltyReferralCodeAsync().await()

                return if(response.containsError || response.needsManualLogin || response.needsAutoLogin || response.isSuccess) {
                    response
                }
                else throw IllegalArgumentException(response.error?.visible ?: "Unknown")
            }
        }
    }
}
