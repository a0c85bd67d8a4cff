/*
 * Fetches, deletes, adds and updates profile addresses, and looks up stores by coordinates,
 * choosing the call from the type of the argument given to fetchData. fetchData casts args to
 * AddressArgs, so an argument of any other type fails with ClassCastException before any request
 * is sent. Each branch awaits one API call and returns the reply when it is usable. Otherwise it
 * throws IllegalArgumentException carrying the reply's visible error text, or "Unknown". Only a
 * successful address list is also stored through the user controller.
 */
package com.quavebex.dominos.io.repositories.profile.address

import android.content.Context

import com.quavebex.dominos.io.network.ApiInterface
import com.quavebex.dominos.io.repositories._base.repolivedata.coroutine.CoroutineLiveData

import controller.UserController

import kotlinx.coroutines.coroutineScope

class ProfileAddressRepository(
    private val apiRepository: ApiInterface, private val userController: UserController
) : CoroutineLiveData() {
    override suspend fun fetchData(context: Context, args: Any?): Any? {
        return runRequest(context, args as AddressArgs)
    }

    protected suspend fun runRequest(context: Context, args: AddressArgs): Any? {
        return coroutineScope {
            when (args) {
                is AddressListArgs -> {
                    val data = apiRepository.getProfileAddressesAsync().await()
                    // Login-required replies are returned before the success check, so a list that
                    // needs login is never saved to the user controller and raises no error.
                    if (data.needsManualLogin || data.needsAutoLogin) return@coroutineScope data
                    if (data.isSuccess) {
                        userController.saveAddresses(data.addresses)
                        return@coroutineScope data
                    }
                    throw IllegalArgumentException(data.error?.visible ?: "Unknown")
                }
                is DeleteAddressArgs -> {
                    val data = apiRepository.deleteProfileAddressesAsync(args.request).await()
                    // Delete and add return only on success, so a login-required reply here falls
                    // through to the throw, unlike the list, update and store branches.
                    if (data.isSuccess) return@coroutineScope data
                    throw IllegalArgumentException(data.error?.visible ?: "Unknown")
                }
                is AddAddressArgs -> {
                    val data = apiRepository.addProfileAddressesAsync(args.request).await()
                    if (data.isSuccess) return@coroutineScope data
                    throw IllegalArgumentException(data.error?.visible ?: "Unknown")
                }
                is UpdateAddressArgs -> {
                    val data = apiRepository.updateProfileAddressesAsync(args.request).await()
                    if (data.needsManualLogin || data.needsAutoLogin || data.isSuccess) return@coroutineScope data
                    throw IllegalArgumentException(data.error?.visible ?: "Unknown")
                }
                is StoreCoordsArgs -> {
                    val data = apiRepository.getStoresByCoordinatesAsync(args.request).await()
                    // A reply flagged with showWarning is returned even when it is not successful,
                    // so callers must check that flag themselves.
                    if (data.needsManualLogin || data.needsAutoLogin || data.showWarning || data.isSuccess) return@coroutineScope data
                    else throw IllegalArgumentException(data.error?.visible ?: "Unknown")
                }
            }
        }
    }
}
