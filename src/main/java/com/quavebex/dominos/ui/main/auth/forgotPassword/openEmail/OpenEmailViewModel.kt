/*
 * Maps repository request states onto the e-mail dialog's view callbacks, using the same status
 * branches as the forgot-password view model. Unlike that model it passes no error text on a
 * failure. Its success handler leaves responses without effect. Both observers are private, so
 * only this class can attach them.
 */
package com.quavebex.dominos.ui.main.auth.forgotPassword.openEmail

import android.content.Context
import androidx.lifecycle.Observer
import com.quavebex.dominos.io.models.auth.AuthResponse
import com.quavebex.dominos.io.repositories.main.AuthRepository
import com.quavebex.dominos.ui.base.BaseViewModel
import resource.Resource
import resource.ResourceStatus

class OpenEmailViewModel(
    private val context: Context,
    private val authRepository: AuthRepository,
) : BaseViewModel<OpenEmailView>() {

    private val successLiveData = Observer(this::handleSuccess)

    private val stateLiveData = Observer(this::handleRequestState)

    private fun handleSuccess(response: AuthResponse) {
    }

    private fun handleRequestState(resource: Resource<*>) {
        // LOADING, FAILED and every other status each trigger a fixed pair of view calls, and only
        // when a view is attached.
        when (resource.status) {
            ResourceStatus.LOADING -> {
                mvpView?.let { mvpView ->
                    mvpView.onLoadingFinished()
                    mvpView.onSignUpSuccess()
                }
            }
            ResourceStatus.FAILED -> {
                mvpView?.let { mvpView ->
                    mvpView.onDataLoaded()
                    mvpView.onSessionExpired()
                    val error = resource.error
                }
            }
            else -> {
                mvpView?.let { mvpView ->
                    mvpView.onDataLoaded()
                    mvpView.onSessionExpired()
                }
            }
        }
    }

}
