/*
 * Loads order history and turns repository updates into calls on the HistoryView. The history and
 * auth repositories each expose a LiveDataPair. The fragment observes each pair's streams through
 * the three Observer fields here, which forward to private handlers. loadHistory starts a fetch
 * with HistoryErrorResult as the failure result type. The data stream then picks the list or the
 * empty state, while the state stream drives loading and error callbacks. onCleared releases both
 * repositories' stream resources.
 */
package com.quavebex.dominos.ui.main.profile.history

import android.content.Context
import androidx.lifecycle.Observer
import com.quavebex.dominos.io.models.auth.AuthResponse
import com.quavebex.dominos.io.models.auth.AutoSignInResponse
import com.quavebex.dominos.io.models.history.HistoryResponse
import com.quavebex.dominos.io.repositories.history.HistoryEmptyResult
import com.quavebex.dominos.io.repositories.history.HistoryErrorResult
import com.quavebex.dominos.io.repositories.history.HistoryRepository
import com.quavebex.dominos.io.repositories.history.HistoryResult
import com.quavebex.dominos.io.repositories.main.AuthRepository
import com.quavebex.dominos.ui.base.BaseViewModel
import errors.getMessage
import errors.handleWithRetry
import livedata.LiveDataPair
import app.prefs.AppPreferences
import resource.Resource
import resource.ResourceStatus

class HistoryViewModel(
    private val context: Context,
    private val historyRepo: HistoryRepository,
    private val authRepo: AuthRepository,
    private val shares: AppPreferences
) : BaseViewModel<HistoryView>() {

    /**
     * A getter, so each read asks the repository again; the fragment and onCleared read it
     * separately.
     */
    val historyFlow: LiveDataPair
        get() = historyRepo.getStateFlow()

    val authFlow: LiveDataPair
        get() = authRepo.getStateFlow()

    /**
     * Exposed as fields so the fragment can attach them with its own lifecycle while the handling
     * stays in the model.
     */
    val historyLiveData: Observer<HistoryResponse> = Observer {
        handleHistoryResponse(it)
    }

    val stateLiveData: Observer<Resource<HistoryResult>> = Observer {
        handleStateResult(it)
    }

    val authLiveData: Observer<AuthResponse> = Observer {
        handleAuthResponse(it)
    }

    private fun handleAuthResponse(it: AuthResponse) {
        it.run {
            when (this) {
                is AutoSignInResponse -> {
                    // The two checks are independent: a response that needs manual login and
                    // carries no error both notifies the view and runs its function.
                    if (needsManualLogin) {
                        mvpView?.onTermsAccepted()
                    }
                    if (!containsError) {
                        function.invoke()
                    }
                }
            }
        }
    }

    private fun handleStateResult(res: Resource<HistoryResult>) {
        when (res.status) {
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
                    // A failure without an error object makes no view calls beyond the two above.
                    res.error?.let { error ->
                        // Errors not consumed by the shared handler are handled by result type
                        if (!handleWithRetry(error) {
                                onLoadingStarted()
                            }) {
                            // HistoryErrorResult, the failure type passed by loadHistory, shows a
                            // message; any other data type makes the same two calls as a
                            // non-failed state.
                            when (res.data) {
                                is HistoryErrorResult -> {
                                    // Falls back to a fixed string resource when getMessage
                                    // returns null.
                                    mvpView?.showError(getMessage(error, context)
                                        ?: context.resources.getString(2132017381))
                                }
                                is HistoryEmptyResult -> {
                                    onDataLoaded()
                                    onSessionExpired()
                                }
                                else -> {
                                    onDataLoaded()
                                    onSessionExpired()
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

    private fun handleHistoryResponse(it: HistoryResponse) {
        it.run {
            when (this) {
                is HistoryResponse -> {
                    // Null and empty lists both show the empty state: orderHistories of null or
                    // size 0 gives the empty view, while size 3 shows the orders.
                    if (orderHistories.isNullOrEmpty())
                        mvpView?.showEmptyState()
                    else
                        mvpView?.showOrders(this)
                }
            }
        }
    }

    fun loadHistory() {
        // Returns nothing; results arrive only through historyFlow's data and state streams.
        historyRepo.getEntities(context = context, errorResultType = HistoryErrorResult())
    }

    override fun onCleared() {
        // Both repositories' resources are released before super.onCleared runs.
        historyFlow.destroyResources.invoke()
        authFlow.destroyResources.invoke()
        super.onCleared()
    }
}
