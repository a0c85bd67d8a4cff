/*
 * Connects the game, profile and auth repositories to a GameView. Each repository exposes a
 * LiveDataPair whose result and status the fragment observes with the Observer fields here.
 * Results go to handlers that check login flags and errors before calling view callbacks, and
 * statuses become loading, error and retry calls. loadPages and fetchGame start requests, and
 * signInThen runs an auth action, which lets a pages response that needs auto-login wrap loadPages
 * in a sign-in. onCleared cancels all three states.
 */
package com.quavebex.dominos.ui.main.game

import android.content.Context
import androidx.lifecycle.Observer
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.auth.AuthResponse
import com.quavebex.dominos.io.models.auth.AutoSignInResponse
import com.quavebex.dominos.io.models.game.GameCodeRequest
import com.quavebex.dominos.io.models.game.GameResponse
import com.quavebex.dominos.io.models.profile.PagesResponse
import com.quavebex.dominos.io.models.profile.ProfileResponse
import com.quavebex.dominos.io.repositories.game.FetchGameAction
import com.quavebex.dominos.io.repositories.game.GameAction
import com.quavebex.dominos.io.repositories.game.GameRepository
import com.quavebex.dominos.io.repositories.main.AuthAction
import com.quavebex.dominos.io.repositories.main.AuthRepository
import com.quavebex.dominos.io.repositories.profile.info.PagesRequest
import com.quavebex.dominos.io.repositories.profile.info.ProfileRepository
import com.quavebex.dominos.io.repositories.profile.info.ProfileRequest
import com.quavebex.dominos.ui.base.BaseViewModel
import errors.getErrorMessage
import errors.handleWithRetry
import livedata.LiveDataPair
import resource.Resource
import resource.ResourceStatus

class GameViewModel(
    private val context: Context,
    private val gameRepo: GameRepository,
    private val profileRepo: ProfileRepository,
    private val authRepo: AuthRepository
) : BaseViewModel<GameView>() {

    /**
     * Computed getters, read from the repository on every access rather than stored.
     */
    val gameState: LiveDataPair
        get() = gameRepo.state

    val authState: LiveDataPair
        get() = authRepo.state

    val profileState: LiveDataPair
        get() = profileRepo.state

    fun loadPages() {
        profileRepo.execute(context, PagesRequest())
    }

    val gameResult = Observer<GameResponse> { response ->
        handleGameResponse(response)
    }

    val authResult = Observer<AuthResponse> { response ->
        handleAuthResponse(response)
    }

    val profileResult = Observer<ProfileResponse> { response ->
        handleProfileResponse(response)
    }

    val gameStatus = Observer<Resource<*>> { resource ->
        handleGameState(resource)
    }

    private fun handleAuthResponse(response: AuthResponse) {
        when (response) {
            is AutoSignInResponse -> {
                // The two checks are independent: a response can trigger the manual-login callback
                // and still run its function when it reports no error.
                if (response.needsManualLogin) {
                    mvpView?.onTermsAccepted()
                }
                if (!response.containsError) {
                    response.function.invoke()
                }
            }
            else -> {}
        }
    }

    private fun handleGameState(resource: Resource<*>) {
        when (resource.status) {
            ResourceStatus.LOADING -> {
                mvpView?.apply {
                    onLoadingFinished()
                    onSignUpSuccess()
                }
            }
            ResourceStatus.FAILED -> {
                mvpView?.apply {
                    onDataLoaded()
                    onSessionExpired()
                    // Errors reach the screen only when handleWithRetry returns false; the retry
                    // lambda calls onLoadingStarted on the view. When getErrorMessage gives null,
                    // the general error string is shown.
                    resource.error?.let { error ->
                        if (!handleWithRetry(error) { onGameFailureRetry(this) }) {
                            when (resource.data as GameAction?) {
                                else -> {
                                    mvpView?.showError(
                                        error.getErrorMessage(context)
                                            ?: context.resources.getString(R.string.error_general)
                                    )
                                }
                            }
                        }
                    }
                }
            }
            else -> {
                mvpView?.apply {
                    onDataLoaded()
                    onSessionExpired()
                }
            }
        }
    }

    private fun onGameFailureRetry(it: GameView) {
        it.onLoadingStarted()
    }

    /**
     * Profile status goes through handleAuthState, which follows the same LOADING, FAILED and
     * other mapping as handleGameState.
     */
    val profileStatus = Observer<Resource<*>> { resource ->
        handleAuthState(resource)
    }

    private fun handleGameResponse(response: GameResponse) {
        // The manual-login notice is sent first and independently; after it, either the error or
        // the result is delivered, never both.
        if (response.needsManualLogin) {
            mvpView?.onTermsAccepted()
        }
        if (response.containsError) {
            // An error without visible text reaches no callback, so the screen gets neither
            // onError nor onGameResult.
            response.error?.visible?.let {
                mvpView?.onError(it)
            }
        } else {
            mvpView?.onGameResult(response)
        }
    }

    private fun handleAuthState(resource: Resource<*>) {
        when (resource.status) {
            ResourceStatus.LOADING -> {
                mvpView?.apply {
                    onLoadingFinished()
                    onSignUpSuccess()
                }
            }
            ResourceStatus.FAILED -> {
                mvpView?.apply {
                    onDataLoaded()
                    onSessionExpired()
                    resource.error?.let { error ->
                        if (!handleWithRetry(error) { onAuthFailureRetry(this) }) {
                            // Both branches show the same message, so PagesRequest gets no special
                            // text.
                            when (resource.data as ProfileRequest?) {
                                is PagesRequest -> {
                                    mvpView?.showError(
                                        error.getErrorMessage(context)
                                            ?: context.resources.getString(R.string.error_general)
                                    )
                                }
                                else -> {
                                    mvpView?.showError(
                                        error.getErrorMessage(context)
                                            ?: context.resources.getString(R.string.error_general)
                                    )
                                }
                            }
                        }
                    }
                }
            }
            else -> {
                mvpView?.apply {
                    onDataLoaded()
                    onSessionExpired()
                }
            }
        }
    }

    private fun handleProfileResponse(response: ProfileResponse) {
        when (response) {
            is PagesResponse -> {
                // Checks run in order and only the first match acts: auto-login, then manual
                // login, then error, then success. For example, when needsAutoLogin is true,
                // loadPages is handed to signInThen instead of being called now, and any
                // manual-login or error flags on that response are ignored.
                if (response.needsAutoLogin) {
                    signInThen { loadPages() }
                } else if (response.needsManualLogin) {
                    mvpView?.onTermsAccepted()
                } else if (response.containsError) {
                    // As with game errors, a missing visible text means no callback.
                    response.error?.visible?.let {
                        mvpView?.onPagesError(it)
                    }
                } else {
                    mvpView?.onPagesLoaded(response)
                }
            }
            else -> {}
        }
    }

    private fun onAuthFailureRetry(it: GameView) {
        it.onLoadingStarted()
    }

    /**
     * The function is not called here; it is wrapped in an AuthAction for the auth repository,
     * whose results come back through authResult.
     */
    fun signInThen(function: () -> Unit) {
        authRepo.execute(context, AuthAction(function))
    }

    fun fetchGame(gameCodeRequest: GameCodeRequest) {
        mvpView?.setRefreshing(false)
        gameRepo.execute(context, FetchGameAction(gameCodeRequest))
    }

    override fun onCleared() {
        // All three repository states are cancelled before the base cleanup runs.
        gameState.cancel()
        profileState.cancel()
        authState.cancel()
        super.onCleared()
    }
}
