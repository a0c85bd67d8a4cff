/*
 * Passes auth results from the repository's request state to the view. An auto sign-in response
 * that needs manual login calls the view's onTermsAccepted, and one without an error runs the
 * function it carries. Any other response is ignored.
 */
package com.quavebex.dominos.ui.main.productGroup

import android.content.Context
import androidx.lifecycle.Observer
import livedata.LiveDataPair
import com.quavebex.dominos.io.models.auth.AuthResponse
import com.quavebex.dominos.io.models.auth.AutoSignInResponse
import com.quavebex.dominos.io.repositories.main.AuthRepository
import com.quavebex.dominos.ui.base.BaseViewModel

class ProductGroupViewModel(
    private val context: Context,
    private val authRepo: AuthRepository
) :  BaseViewModel<ProductGroupView>() {

    /**
     * Read from the repository on every access.
     */
    val authDataSource: LiveDataPair
        get() = authRepo.requestState

    val authResult = Observer<AuthResponse> {
        doAutoSignIn(it)
    }

    private fun doAutoSignIn(response: AuthResponse) {
        when (response) {
            is AutoSignInResponse -> {
                if (response.needsManualLogin) {
                    mvpView?.onTermsAccepted()
                } else if (!response.containsError) {
                    val onLoadMenu = response.function
                    onLoadMenu()
                }
            }

            else -> Unit
        }
    }

    override fun onCleared() {
        // The data source's clear action is run before the base cleanup.
        authDataSource.onClear().invoke()
        super.onCleared()
    }

}
