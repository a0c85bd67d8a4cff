/*
 * Starts the menu screen's requests on the menu, basket and store repositories and maps what they
 * publish onto MenuView calls. The screen attaches the observers built here to the LiveDataPair
 * values the getters expose, and stateObserver filters request states by their request type.
 * refreshSession parks an action in pendingSessionAction, and authObserver runs it once the auth
 * repository reports an automatic sign-in without error. authObserver is registered in init and
 * removed in onCleared.
 */
package com.quavebex.dominos.ui.main.menu

import android.content.Context
import androidx.lifecycle.Observer
import app.prefs.AppPreferences
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models._base.BaseResponse
import com.quavebex.dominos.io.models.auth.AutoSignInResponse
import com.quavebex.dominos.io.models.basket.Basket
import com.quavebex.dominos.io.models.basket.CalculatedResponse
import com.quavebex.dominos.io.models.menu.Menu
import com.quavebex.dominos.io.models.menu.Settings
import com.quavebex.dominos.io.repositories.addresses.stores.StoreRepository
import com.quavebex.dominos.io.repositories.addresses.stores.StoresMessagesRequest
import com.quavebex.dominos.io.repositories.basket.BasketCalculateAction
import com.quavebex.dominos.io.repositories.basket.BasketRepository
import com.quavebex.dominos.io.repositories.main.AuthAction
import com.quavebex.dominos.io.repositories.main.AuthRepository
import com.quavebex.dominos.io.repositories.menu.MenuArgs
import com.quavebex.dominos.io.repositories.menu.MenuRepository
import com.quavebex.dominos.ui.base.BaseViewModel
import controllers.MenuController
import errors.getMessage
import errors.handleWithRetry
import livedata.LiveDataPair
import resource.Resource
import resource.ResourceStatus

/**
 * Loads the menu of the chosen store, prices the basket and reads the store's message, and turns
 * the repositories' results into MenuView calls.
 */
class MenuViewModel(
    private val context: Context,
    private val menuRepository: MenuRepository,
    private val basketRepository: BasketRepository,
    private val storeRepository: StoreRepository,
    private val authRepository: AuthRepository,
    private val menuController: MenuController,
    private val preferences: AppPreferences
) : BaseViewModel<MenuView>() {

    /**
     * Set only by refreshSession while a renewal is in flight. authObserver clears it before
     * acting, so one renewal runs its action at most once.
     */
    private var pendingSessionAction: (() -> Unit)? = null

    private val authObserver = Observer<Any?> { response ->
        val action = pendingSessionAction
        // Any other value on the auth state, or a reply while nothing is pending, is skipped and
        // leaves the pending action untouched.
        if (response !is AutoSignInResponse || action == null) return@Observer
        pendingSessionAction = null
        // A reply needing a manual login drops the action and shows the terms step. A reply with
        // an error drops it silently. Only a reply that needs neither runs it.
        if (response.needsManualLogin) mvpView?.onTermsAccepted() else if (!response.containsError) action()
    }

    init {
        // observeForever has no lifecycle owner, so this observer, which holds the view model,
        // stays registered until onCleared removes it.
        authRepository.requestState.data().observeForever(authObserver)
    }

    fun loadMenu(storeCode: String?, deliveryType: String?, deliveryTime: String?) =
        menuRepository.execute(context, MenuArgs(storeCode, deliveryType, deliveryTime))

    fun loadStore(storeId: String) = storeRepository.execute(context, StoresMessagesRequest(storeId))

    fun calculateBasket(basket: Basket) =
        basketRepository.execute(context, BasketCalculateAction(basket, isUpsell = true))

    /** Runs action once the session is renewed; without a signed-in user it runs at once. */
    fun refreshSession(action: () -> Unit) {
        // A guest has no session to renew, so the action runs directly and nothing is left
        // pending.
        if (!preferences.isLoggedIn()) return action()
        // Set before the request starts. A second call before the reply replaces it, so only the
        // newest action runs.
        pendingSessionAction = action
        authRepository.execute(context, AuthAction(action))
    }

    fun getMenuSettings(): Settings? = menuController.menu.settings

    fun getMenuResult(): LiveDataPair = menuRepository.liveData

    fun getBasketResult(): LiveDataPair = basketRepository.liveData

    fun getStoreResult(): LiveDataPair = storeRepository.liveData

    /**
     * Returns the same pair as getStoreResult, so observers attached through either getter see the
     * same store replies.
     */
    fun getMessageResult(): LiveDataPair = storeRepository.liveData

    /**
     * A successful Menu is checked first and shown. Otherwise a response needing a manual login
     * opens the terms step.
     */
    fun menuObserver() = Observer<Any?> { menu ->
        if (menu is Menu && menu.isSuccess) mvpView?.showMenu(menu, false)
        else if (menu is BaseResponse && menu.needsManualLogin) mvpView?.onTermsAccepted()
    }

    fun basketObserver() = Observer<Any?> { response ->
        if (response is CalculatedResponse && response.isSuccess) mvpView?.onBasketCalculated(response)
    }

    /** The store's answer shows nothing itself; one that needs a sign-in sends the user to it. */
    fun storeObserver() = Observer<Any?> { response ->
        if (response is BaseResponse && response.needsManualLogin) mvpView?.onTermsAccepted()
    }

    /**
     * Only a successful reply with a non-empty visible text is shown; a null or empty text shows
     * nothing.
     */
    fun messageObserver() = Observer<Any?> { response ->
        if (response is BaseResponse && response.isSuccess && !response.visible.isNullOrEmpty()) mvpView?.showMessage(response.visible)
    }

    /**
     * Only resources whose request is MenuArgs pass, so states of other requests are ignored here.
     */
    fun menuErrorObserver() = stateObserver { it.request is MenuArgs }

    fun basketErrorObserver() = stateObserver { it.request is BasketCalculateAction }

    /** Loading shown and hidden, and the error of this screen's own requests. */
    private fun stateObserver(ownRequest: (Resource<*>) -> Boolean) = Observer<Resource<*>> { resource ->
        val view = mvpView ?: return@Observer
        // The view must be attached and the request must be this observer's own kind; otherwise
        // the state is dropped.
        if (!ownRequest(resource)) return@Observer
        when (resource.status) {
            ResourceStatus.LOADING -> {
                view.onLoadingFinished()
                view.onSignUpSuccess()
            }
            ResourceStatus.SUCCESS -> {
                view.onDataLoaded()
                view.onSessionExpired()
            }
            ResourceStatus.FAILED -> {
                view.onDataLoaded()
                view.onSessionExpired()
                // A failure without an error object stops after the view updates and shows no
                // message.
                val error = resource.error ?: return@Observer
                // When handleWithRetry returns false, the text comes from getMessage, or from
                // common_service_message when that yields null.
                if (!handleWithRetry(error) { view.onLoadingStarted() }) {
                    view.showError(getMessage(error, context) ?: context.getString(R.string.common_service_message))
                }
            }
        }
    }

    override fun onCleared() {
        // Without this removal the repository's LiveData would keep the cleared view model
        // reachable.
        authRepository.requestState.data().removeObserver(authObserver)
        super.onCleared()
    }
}
