package com.quavebex.dominos.ui.main.auth

import android.content.Context
import androidx.lifecycle.Observer
import com.quavebex.dominos.R
import com.quavebex.dominos.io.repositories.main.AuthRepository
import com.quavebex.dominos.io.repositories.main.MainRequest
import com.quavebex.dominos.ui.base.BaseViewModel
import com.quavebex.dominos.ui.base.MvpView
import errors.getMessage
import errors.handleWithRetry
import livedata.LiveDataPair
import resource.Resource
import resource.ResourceStatus

/**
 * Presenter of an auth screen. Its requests go through the shared [AuthRepository], whose streams
 * every auth screen observes, so it answers only the reply and states of its own latest request.
 */
abstract class AuthPresenter<V : MvpView>(
    protected val context: Context,
    private val authRepository: AuthRepository,
) : BaseViewModel<V>() {

    private var pending: MainRequest? = null

    val requestState: LiveDataPair
        get() = authRepository.requestState

    /** For the repository's first stream: the accepted reply of a request. */
    val replyObserver = Observer<Any?> { reply -> pending?.let { onReply(it, reply) } }

    /** For the second stream: loading is shown while the request runs; a failure is reported. */
    val stateObserver = Observer<Resource<*>> { resource -> handleState(resource) }

    protected fun send(request: MainRequest) {
        pending = request
        authRepository.sendRequest(context, request)
    }

    protected abstract fun onReply(request: MainRequest, reply: Any?)

    protected abstract fun onFailed(request: MainRequest, message: String)

    private fun handleState(resource: Resource<*>) {
        val request = pending ?: return
        if (resource.request !== request) return
        val view = mvpView ?: return
        if (resource.status == ResourceStatus.LOADING) {
            view.onLoadingFinished()
            view.onSignUpSuccess()
            return
        }
        pending = null
        view.onDataLoaded()
        view.onSessionExpired()
        val error = resource.error
        // A lost connection is offered again by the screen; other failures show the server's text.
        if (resource.status == ResourceStatus.FAILED && error != null && !handleWithRetry(error) { view.onLoadingStarted() }) {
            onFailed(request, getMessage(error, context) ?: context.getString(R.string.common_service_message))
        }
    }
}
