/*
 * Turns one authentication request into its API call, awaits the deferred result and either
 * returns the response or throws IllegalArgumentException carrying the error's visible text, or
 * Unknown when there is none. The request subtype picks both the endpoint and which non-success
 * states are passed back. Some branches also copy data from the request onto the response so the
 * caller receives it with the result. Request types not matched here reach the final else and
 * throw.
 */
package com.quavebex.dominos.io.repositories.main

import com.quavebex.dominos.io.models._base.BaseResponse

internal class AuthCoroutine(private val args: MainRequest, private val repository: AuthRepository) {

    suspend operator fun invoke(): BaseResponse {
        return when(args){
            is AutoSignInRequest -> {
                val response = repository.api.autoSignInAsync().await()

                // A response needing manual login is returned rather than thrown, so the caller
                // can fall back to a manual sign-in.
                return if(response.needsManualLogin || response.isSuccess) {
                    response
                }
                else throw IllegalArgumentException(response.error?.visible ?: "Unknown")
            }

            is ValidateAuthArgs -> {
                val response = repository.api.validateAuthAsync(args.validateAuthRequest).await()

                when {
                    response.needsManualLogin -> return response
                    // The callback from the request is attached only on success, and a
                    // manual-login response goes back without it.
                    response.isSuccess -> {
                        response.validateFunction = args.validateFunction
                        return response
                    }
                    else -> throw IllegalArgumentException(response.error?.visible ?: "Unknown")
                }
            }

            is AuthAction -> {
                // Authenticates through the same auto sign-in endpoint as AutoSignInRequest, but
                // on success carries the request's function forward on the response.
                val response = repository.api.autoSignInAsync().await()

                when {
                    response.needsManualLogin -> return response
                    response.isSuccess -> {
                        response.function = args.function
                        return response
                    }
                    else -> throw IllegalArgumentException(response.error?.visible ?: "Unknown")
                }
            }

            is SignInRequest -> {
                val response = repository.api.signInAsync(args.signInRequest).await()

                return when {
                    response.isSuccess -> response
                    // An unverified account is returned instead of thrown, and any other
                    // non-success throws.
                    response.isNotVerified -> return response
                    else -> throw IllegalArgumentException(response.error?.visible ?: "Unknown")
                }
            }

            is ForgotPasswordMainRequest -> {
                val response = repository.api.forgotPasswordAsync(args.forgotPasswordRequest).await()

                // Forgot password, sign-up, verification resend and consent below accept only
                // success, and anything else throws.
                return when {
                    response.isSuccess -> response
                    else -> throw IllegalArgumentException(response.error?.visible ?: "Unknown")
                }
            }

            is SignUpRequest -> {
                val response = repository.api.signUpAsync(args.signUpRequest).await()

                return when {
                    response.isSuccess -> response
                    else -> throw IllegalArgumentException(response.error?.visible ?: "Unknown")
                }
            }

            is VerifyArgs -> {
                val response = repository.api.resendVerificationAsync(args.body).await()

                return when {
                    response.isSuccess -> response
                    else -> throw IllegalArgumentException(response.error?.visible ?: "Unknown")
                }
            }

            is ConsentRequest -> {
                val response = repository.api.getConsentAsync(args.consentRequest).await()

                return when {
                 response.isSuccess -> response
                 else -> throw IllegalArgumentException(response.error?.visible ?: "Unknown")
                }
            }

            is SocialSignInRequest -> {
                val response = repository.api.socialSignInAsync(args.provider, args.credentials).await()

                return if (response.isSuccess) {
                    // The facebook provider keeps its token in tokenForFacebook and every other
                    // provider in token. A null token is stored as an empty string, so provider
                    // google with a null token yields type google and an empty token.
                    val token: String? = if(args.provider == "facebook") args.credentials.tokenForFacebook else args.credentials.token
                    response.type = args.provider
                    response.token = token ?: ""
                    response.authArray = args.credentials.authArray
                    response
                } else
                    throw IllegalArgumentException(response.error?.visible ?: "Unknown")
            }

            is SocialSignUpRequest -> {
                val response = repository.api.socialSignUpAsync(args.provider, args.credentials).await()

                // Unlike the other branches, a response flagged as containing an error is returned
                // untouched. Only an error-free response that is still not a success throws.
                return if(!response.containsError) {
                    if(response.isSuccess) {
                        response.type = args.provider
                        response
                    } else throw IllegalArgumentException(response.error?.visible ?: "Unknown")
                }
                else response
            }

            else -> throw IllegalArgumentException("Illegal argument for AuthArgs")
        }
    }
}
