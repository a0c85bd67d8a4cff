/*
 * Loads, updates and deletes the user's profile through the API, caching a loaded profile on
 * UserController. fetchData casts its argument to ProfileDetailAction, and fetch branches on its
 * subtype. Each branch awaits one call and either returns the response or throws
 * IllegalArgumentException with a visible error text. Only a successful load writes to
 * UserController.
 */
package com.quavebex.dominos.io.repositories.profile.detail

import android.content.Context
import com.quavebex.dominos.io.network.ApiInterface
import com.quavebex.dominos.io.repositories._base.repolivedata.coroutine.CoroutineLiveData
import controller.UserController
import kotlinx.coroutines.coroutineScope

class ProfileDetailRepository(
    private val apiRepository: ApiInterface,
    private val userController: UserController
) : CoroutineLiveData() {

    override suspend fun fetchData(context: Context, args: Any?): Any? {
        return fetch(context, args as ProfileDetailAction)
    }

    protected suspend fun fetch(context: Context, args: ProfileDetailAction): Any? =
        coroutineScope {
            when (args) {
                is ProfileDetailUpdateAction -> {
                    val response =
                        apiRepository.profileDetailUpdateAsync(args.request).await()

                    // An update response flagged showError is handed back to the caller rather
                    // than thrown, unlike in the load and delete branches.
                    if (response.isSuccess || response.showError)
                        return@coroutineScope response
                    else throw IllegalArgumentException(
                        response.error?.visible ?: "Unknown"
                    )
                }
                is ProfileDetailLoadAction -> {
                    val response = apiRepository.getProfileDetailAsync().await()

                    // Login-needed responses skip the later checks and are returned as they are.
                    // For example, needsAutoLogin true with isSuccess false returns without
                    // throwing or caching.
                    if (!response.needsManualLogin) {

                        if (response.showError) {
                            // The response's own visible text takes precedence over the nested
                            // error's text.
                            val errorMessage =
                                response.visible ?: response.error?.visible ?: "Unknown"
                            throw IllegalArgumentException(errorMessage)

                        } else if (!response.needsAutoLogin) {

                            if (response.isSuccess) {
                                userController.profileDetail = response

                            } else {
                                throw IllegalArgumentException(
                                    response.error?.visible ?: "Unknown"
                                )
                            }
                        }
                    }
                    return@coroutineScope response
                }

                is ProfileDeleteAction -> {
                    val response = apiRepository.deleteProfileAsync().await()

                    // showError is checked before isSuccess, so a response with both flags set
                    // still throws.
                    if (response.showError) {
                        throw IllegalArgumentException(
                            response.visible ?: response.error?.visible ?: "Unknown"
                        )

                    } else if (response.isSuccess)
                        return@coroutineScope response

                    throw IllegalArgumentException(response.error?.visible ?: "Unknown")
                }
            }
        }
}
