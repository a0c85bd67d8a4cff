/*
 * Backs the checkout screen by turning view requests into repository executions and turning the
 * repositories' results back into calls on the attached CheckoutView. Each request method builds
 * an action or argument object and passes it, with the context, to one repository's execute. The
 * results are exposed through liveDataPair getters and handled by the public Observer values: one
 * set for response payloads and one for Resource loading states. When a basket, invoice, menu or
 * coupon request fails, the failed Resource carries the original action or arguments, which are
 * used to issue the same request again through runAfterAuth. View calls are skipped while no view
 * is attached, and onCleared resets the repositories' live data pairs before the base class
 * clears.
 */
package com.quavebex.dominos.ui.main.checkout

import android.content.Context
import androidx.lifecycle.Observer
import errors.authValidationError
import errors.getErrorMessage
import errors.onConnectionError
import resource.Resource
import resource.ResourceStatus
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.auth.AuthResponse
import com.quavebex.dominos.io.models.auth.AutoSignInResponse
import com.quavebex.dominos.io.models.auth.ConsentResponse
import com.quavebex.dominos.io.models.basket.Basket
import com.quavebex.dominos.io.models.basket.BasketResponse
import com.quavebex.dominos.io.models.basket.CalculatedResponse
import com.quavebex.dominos.io.models.basket.CreatedOrder
import com.quavebex.dominos.io.models.basket.InvoiceResponse
import com.quavebex.dominos.io.models.basket.UpSellCheckOutResponse
import com.quavebex.dominos.io.models.everyPay.EveryPayPayPalResponse
import com.quavebex.dominos.io.models.menu.Menu
import com.quavebex.dominos.io.models.profile.AddEveryPayCardRequest
import com.quavebex.dominos.io.models.profile.EveryPayPaymentMethodsResponse
import com.quavebex.dominos.io.models.profile.ProfileAddCardResponse
import com.quavebex.dominos.io.models.profile.ProfileCouponResponse
import com.quavebex.dominos.io.models.profile.ProfileDetailResponse
import com.quavebex.dominos.io.models.profile.ProfileDetailUpdateRequest
import com.quavebex.dominos.io.models.profile.ProfileDetailUpdateResponse
import com.quavebex.dominos.io.models.profile.ProfileResponse
import com.quavebex.dominos.io.repositories.adyen.cards.AdyenCardsRepo
import com.quavebex.dominos.io.repositories.basket.BasketAddAction
import com.quavebex.dominos.io.repositories.basket.BasketCalculateAction
import com.quavebex.dominos.io.repositories.basket.BasketRepository
import com.quavebex.dominos.io.repositories.basket.BasketSendAction
import com.quavebex.dominos.io.repositories.basket.BasketSubmitAction
import com.quavebex.dominos.io.repositories.downloads.DownloadRepository
import com.quavebex.dominos.io.repositories.invoices.InvoiceRepository
import com.quavebex.dominos.io.repositories.invoices.InvoicesLoadAction
import com.quavebex.dominos.io.repositories.jcc.JccRepository
import com.quavebex.dominos.io.repositories.libra.LibraRepository
import com.quavebex.dominos.io.repositories.main.AuthAction
import com.quavebex.dominos.io.repositories.main.AuthRepository
import com.quavebex.dominos.io.repositories.menu.MenuArgs
import com.quavebex.dominos.io.repositories.menu.MenuRepository
import com.quavebex.dominos.io.repositories.mypos.MyPosRepository
import com.quavebex.dominos.io.repositories.profile.card.AddCardArgs
import com.quavebex.dominos.io.repositories.profile.card.CardListArgs
import com.quavebex.dominos.io.repositories.profile.card.CardLoadAction
import com.quavebex.dominos.io.repositories.profile.card.CardRepository
import com.quavebex.dominos.io.repositories.profile.consent.ConsentRequest
import com.quavebex.dominos.io.repositories.profile.consent.ProfileConsentRepository
import com.quavebex.dominos.io.repositories.profile.coupon.CouponLoadAction
import com.quavebex.dominos.io.repositories.profile.coupon.CouponRepository
import com.quavebex.dominos.io.repositories.profile.detail.ProfileDetailLoadAction
import com.quavebex.dominos.io.repositories.profile.detail.ProfileDetailRepository
import com.quavebex.dominos.io.repositories.profile.detail.ProfileDetailUpdateAction
import com.quavebex.dominos.io.repositories.sbis.SbisRepository
import com.quavebex.dominos.ui.base.BaseViewModel

/**
 * A [BaseViewModel] for checkout screen.
 */
class CheckoutViewModel(
    private val context: Context,
    private val basketRepo: BasketRepository,
    private val authRepo: AuthRepository,
    private val profileDetailRepo: ProfileDetailRepository,
    private val couponRepo: CouponRepository,
    private val adyenCardsRepo: AdyenCardsRepo,
    private val everyPayCardsRepo: CardRepository,
    private val sbisRepo: SbisRepository,
    private val invoicesRepo: InvoiceRepository,
    private val profileConsentRepo: ProfileConsentRepository,
    private val libraRepo: LibraRepository,
    private val jccRepo: JccRepository,
    private val myPosRepo: MyPosRepository,
    private val downloadRepo: DownloadRepository,
    private val menuRepo: MenuRepository
) : BaseViewModel<CheckoutView>() {

    /**
     * Handles the auto sign in response and runs its pending function.
     */
    val authState = Observer<AuthResponse> {
        // Only AutoSignInResponse is handled and other AuthResponse types are ignored.
        // needsManualLogin is checked first, so a response that needs manual login never runs its
        // function, even when it has no error.
        if (it is AutoSignInResponse) {
            when {
                it.needsManualLogin -> {
                    view?.onTermsAccepted()
                }
                // A response with containsError set and no manual-login flag falls through both
                // branches, so its function is not run. The invoke below does not depend on a view
                // being attached.
                !it.containsError -> {
                    it.function.invoke()
                }
            }
        }
    }

    /**
     * Handles the loading state of the basket calls.
     */
    val basketResultState = Observer<Resource<*>> { resource ->
        when (resource.status) {
            // While a basket call is loading, the view gets onLoadingFinished and onSignUpSuccess.
            // Every Resource observer in this class uses these same two calls for LOADING.
            ResourceStatus.LOADING -> {
                view?.run {
                    onLoadingFinished()
                    onSignUpSuccess()
                }
            }
            // On failure, onDataLoaded and onSessionExpired are called first, and only then is the
            // error examined.
            ResourceStatus.FAILED -> {
                view?.let { checkoutView ->
                    checkoutView.onDataLoaded()
                    checkoutView.onSessionExpired()

                    // The failed resource's data is matched against the basket action types this
                    // class sends. Binding it to action lets each branch reuse that action's
                    // basket, or pass the action itself back.
                    when (val action = resource.data) {
                        is BasketCalculateAction -> {
                            resource.error?.run {
                                // authValidationError is given a retry that recalculates the same
                                // basket through runAfterAuth. Because of the &&,
                                // onConnectionError is consulted only when authValidationError
                                // returns false, and the message is shown only when both return
                                // false. The retry calls updateBasket with its default needsLogin
                                // of false, whatever flag the failed action carried.
                                if (!authValidationError { runAfterAuth { updateBasket(action.basket) } } &&
                                    !onConnectionError { checkoutView.onLoadingStarted() }
                                ) {
                                    // getErrorMessage(context) may give null, in which case the
                                    // general_error_message string resource is shown instead.
                                    view?.showError(
                                        getErrorMessage(context)
                                            ?: context.resources.getString(R.string.general_error_message)
                                    )
                                }
                            }
                        }
                        is BasketAddAction -> {
                            resource.error?.run {
                                // A failed add is retried by calling submitBasket again with the
                                // same basket, which builds a fresh BasketAddAction.
                                if (!authValidationError { runAfterAuth { submitBasket(action.basket) } }) {
                                    // Unlike the other branches, the connection check is nested
                                    // here. The else branch below runs only when
                                    // authValidationError returned false and onConnectionError
                                    // returned true.
                                    if (!onConnectionError { checkoutView.onLoadingStarted() }) {
                                        view?.showError(
                                            getErrorMessage(context)
                                                ?: context.resources.getString(R.string.general_error_message)
                                        )
                                    } else {
                                        // Reached only for a failed add whose connection error was
                                        // handled by onConnectionError.
                                        view?.showInfoMessage("")
                                    }
                                }
                            }
                        }
                        is BasketSubmitAction -> {
                            // The failed BasketSubmitAction object itself goes back to
                            // basketRepo.execute, instead of a new action built from its basket.
                            resource.error?.run {
                                // A submit that failed on auth is sent again after sign in.
                                if (!authValidationError { runAfterAuth { basketRepo.execute(context, action) } } &&
                                    !onConnectionError { checkoutView.onLoadingStarted() }
                                ) {
                                    view?.showError(
                                        getErrorMessage(context)
                                            ?: context.resources.getString(R.string.general_error_message)
                                    )
                                }
                            }
                        }
                        else -> {
                            // Any other basket action, such as the BasketSendAction from
                            // requestUpSell, is neither retried nor reported. The view receives
                            // onDataLoaded and onSessionExpired a second time.
                            checkoutView.onDataLoaded()
                            checkoutView.onSessionExpired()
                        }
                    }
                }
            }
            else -> {
                // Every status other than LOADING and FAILED ends the loading state with
                // onDataLoaded and onSessionExpired.
                view?.run {
                    onDataLoaded()
                    onSessionExpired()
                }
            }
        }
    }

    /**
     * @return the live data pair of [authRepo].
     */
    val authStatus get() = authRepo.liveDataPair()

    /**
     * Handles the loading state of the invoice calls.
     */
    val invoiceResultState = Observer<Resource<*>> { resource ->
        when (resource.status) {
            // Loading, failure and other statuses follow the same pattern as basketResultState.
            ResourceStatus.LOADING -> {
                view?.run {
                    onLoadingFinished()
                    onSignUpSuccess()
                }
            }
            ResourceStatus.FAILED -> {
                view?.let { checkoutView ->
                    checkoutView.onDataLoaded()
                    checkoutView.onSessionExpired()

                    // Only a failed InvoicesLoadAction is retried or reported. Its retry calls
                    // loadInvoices through runAfterAuth, and the message appears only when neither
                    // error handler returns true.
                    if (resource.data is InvoicesLoadAction) {
                        resource.error?.run {
                            if (!authValidationError { runAfterAuth { loadInvoices() } } &&
                                !onConnectionError { checkoutView.onLoadingStarted() }
                            ) {
                                view?.showError(
                                    getErrorMessage(context)
                                        ?: context.resources.getString(R.string.general_error_message)
                                )
                            }
                        }
                    } else {
                        checkoutView.onDataLoaded()
                        checkoutView.onSessionExpired()
                    }
                }
            }
            else -> {
                view?.run {
                    onDataLoaded()
                    onSessionExpired()
                }
            }
        }
    }

    /**
     * Load current menu for its category.
     * @param storeId the store identifier
     * @param deliveryMethod the delivery method
     * @param time the requested time
     * @param addressId the delivery address, if any
     */
    fun loadMenu(storeId: String?, deliveryMethod: String?, time: String?, addressId: String? = null) {
        // All four values are kept in MenuArgs, which menuResultState reads back to repeat the
        // request after an auth failure. addressId stays null when it is omitted.
        menuRepo.execute(context, MenuArgs(storeId, deliveryMethod, time, addressId))
    }

    /**
     * @return the live data pair of [menuRepo].
     */
    fun getMenuStatus() = menuRepo.liveDataPair()

    /**
     * Handles the menu response.
     */
    val menuResponseState = Observer<Menu> {
        // Unlike the basket and invoice handlers, this one checks no needsAutoLogin flag, so every
        // menu without needsManualLogin reaches onMenuLoaded.
        when {
            it.needsManualLogin -> {
                view?.onTermsAccepted()
            }
            else -> view?.onMenuLoaded(it)
        }
    }

    /**
     * Handles the loading state of the menu calls.
     */
    val menuResultState = Observer<Resource<*>> { resource ->
        when (resource.status) {
            ResourceStatus.LOADING -> {
                view?.run {
                    onLoadingFinished()
                    onSignUpSuccess()
                }
            }
            ResourceStatus.FAILED -> {
                view?.let { checkoutView ->
                    checkoutView.onDataLoaded()
                    checkoutView.onSessionExpired()

                    // For the menu repository the failed resource carries MenuArgs rather than an
                    // action object. Any other data type leaves only the two view calls already
                    // made above.
                    val action = resource.data
                    if (action is MenuArgs) {
                        resource.error?.run {
                            if (!authValidationError {
                                    // The retry rebuilds the request from the four stored MenuArgs
                                    // fields, so it asks again for the same store, delivery
                                    // method, time and address.
                                    runAfterAuth { loadMenu(action.storeId, action.deliveryMethod, action.time, action.addressId) }
                                } &&
                                !onConnectionError { checkoutView.onLoadingStarted() }
                            ) {
                                view?.showError(
                                    getErrorMessage(context)
                                        ?: context.resources.getString(R.string.general_error_message)
                                )
                            }
                        }
                    }
                }
            }
            else -> {
                view?.run {
                    onDataLoaded()
                    onSessionExpired()
                }
            }
        }
    }

    /**
     * Loads the profile details.
     */
    fun loadProfileDetail() {
        // Failures of this call arrive as ProfileDetailLoadAction in profileDetailResultState, where
        // they are not shown.
        profileDetailRepo.execute(context, ProfileDetailLoadAction())
    }

    /**
     * @return the live data pair of [profileDetailRepo].
     */
    val profileDetailStatus get() = profileDetailRepo.liveDataPair()

    /**
     * Handles the profile detail and profile update responses.
     */
    val profileDetailState = Observer<ProfileResponse> {
        // Only error-free detail and update responses reach the view. A response with
        // containsError, or any other ProfileResponse type, produces no view call.
        when {
            it is ProfileDetailResponse -> {
                if (!it.containsError) {
                    view?.onProfileLoaded(it)
                }
            }
            it is ProfileDetailUpdateResponse -> {
                if (!it.containsError) {
                    view?.onProfileUpdated()
                }
            }
        }
    }

    /**
     * Handles the loading state of the profile detail calls.
     */
    val profileDetailResultState = Observer<Resource<*>> { resource ->
        when (resource.status) {
            ResourceStatus.LOADING -> {
                view?.run {
                    onLoadingFinished()
                    onSignUpSuccess()
                }
            }
            // Profile detail failures are never retried with runAfterAuth, unlike the basket,
            // invoice, menu and coupon calls.
            ResourceStatus.FAILED -> {
                view?.let { checkoutView ->
                    checkoutView.onDataLoaded()
                    checkoutView.onSessionExpired()

                    // errors of the profile detail calls are not shown
                    when (resource.data) {
                        is ProfileDetailLoadAction -> resource.error
                        is ProfileDetailUpdateAction -> resource.error
                        else -> {
                            // The two known action branches only evaluate resource.error and
                            // discard it. Other data types get onDataLoaded and onSessionExpired a
                            // second time.
                            checkoutView.onDataLoaded()
                            checkoutView.onSessionExpired()
                        }
                    }
                }
            }
            else -> {
                view?.run {
                    onDataLoaded()
                    onSessionExpired()
                }
            }
        }
    }

    /**
     * Handles the basket calculation and order creation responses.
     */
    val basketResponseState = Observer<BasketResponse> {
        when {
            // needsManualLogin wins when both flags are set. A calculation result reaches
            // onBasketCalculated only when it needs neither manual nor auto login, and a result
            // needing only auto login produces no view call.
            it is CalculatedResponse -> {
                when {
                    it.needsManualLogin -> {
                        view?.onTermsAccepted()
                    }
                    !it.needsAutoLogin -> {
                        view?.onBasketCalculated(it)
                    }
                }
            }
            it is CreatedOrder -> {
                when {
                    // An order with containsError is split by mustCall: true shows error.visible
                    // through showErrorMessage, and false shows it through showInfoMessage. If
                    // error or its visible text is null, nothing is shown at all.
                    it.containsError -> {
                        when {
                            it.mustCall -> {
                                it.error?.visible?.let {
                                    view?.showErrorMessage(it)
                                }
                            }
                            else -> {
                                it.error?.visible?.let {
                                    view?.showInfoMessage(it)
                                }
                            }
                        }
                    }
                    else -> {
                        // Only a CreatedOrder without an error is passed on to the view.
                        view?.onOrderCreated(it)
                    }
                }
            }
        }
    }

    /**
     * Handles the up-sell response.
     */
    val upSellResultState = Observer<BasketResponse> {
        // Only UpSellCheckOutResponse is handled, with the same login precedence as
        // CalculatedResponse: manual login first, then nothing while auto login is needed.
        when {
            it is UpSellCheckOutResponse -> {
                when {
                    it.needsManualLogin -> {
                        view?.onTermsAccepted()
                    }
                    !it.needsAutoLogin -> {
                        view?.onUpSellResponse(it)
                    }
                }
            }
        }
    }

    /**
     * @return the live data pair of [basketRepo].
     */
    fun getBasketStatus() = basketRepo.liveDataPair()

    /**
     * Update basket.
     *
     * @param basket the basket instance
     * @param needsLogin passed on to the calculation action
     */
    fun updateBasket(basket: Basket, needsLogin: Boolean = false) {
        // needsLogin is stored as needsManualLogin on the calculation action. A failure of this
        // action is handled in basketResultState by matching BasketCalculateAction.
        basketRepo.execute(context, BasketCalculateAction(basket, needsManualLogin = needsLogin))
    }

    /**
     * Submit basket.
     *
     * @param basket the basket instance
     */
    fun submitBasket(basket: Basket) {
        // A failure of this BasketAddAction that passes the auth check is retried by calling this
        // method again with the same basket.
        basketRepo.execute(context, BasketAddAction(basket))
    }

    /**
     * Asks for the check-out offer for the basket.
     *
     * @param basket the basket instance
     */
    fun requestUpSell(basket: Basket) {
        // A failed BasketSendAction falls into the else branch of basketResultState, so it is
        // neither retried nor reported.
        basketRepo.execute(context, BasketSendAction(basket))
    }

    /**
     * Load the coupon list.
     */
    fun loadCoupons() {
        // Failures of this CouponLoadAction are retried by calling this method again through
        // runAfterAuth.
        couponRepo.execute(context, CouponLoadAction())
    }

    /**
     * Load cards list.
     */
    fun loadCards() {
        // CardLoadAction failures are not retried after sign in, and cardResultState shows no
        // error message for them.
        everyPayCardsRepo.execute(context, CardLoadAction())
    }

    /**
     * @return the live data pair of [basketRepo].
     */
    fun getBasketStatusAlt() = basketRepo.liveDataPair()

    /**
     * Handles the loading state of the coupon calls.
     */
    val couponResultState = Observer<Resource<*>> { resource ->
        when (resource.status) {
            ResourceStatus.LOADING -> {
                view?.run {
                    onLoadingFinished()
                    onSignUpSuccess()
                }
            }
            ResourceStatus.FAILED -> {
                view?.let { checkoutView ->
                    checkoutView.onDataLoaded()
                    checkoutView.onSessionExpired()

                    // Only a failed CouponLoadAction is retried with loadCoupons or reported.
                    // Other data types get the two view calls again.
                    if (resource.data is CouponLoadAction) {
                        resource.error?.run {
                            if (!authValidationError { runAfterAuth { loadCoupons() } } &&
                                !onConnectionError { checkoutView.onLoadingStarted() }
                            ) {
                                view?.showError(
                                    getErrorMessage(context)
                                        ?: context.resources.getString(R.string.general_error_message)
                                )
                            }
                        }
                    } else {
                        checkoutView.onDataLoaded()
                        checkoutView.onSessionExpired()
                    }
                }
            }
            else -> {
                view?.run {
                    onDataLoaded()
                    onSessionExpired()
                }
            }
        }
    }

    /**
     * Handles the coupon response.
     */
    val couponState = Observer<ProfileResponse> {
        // A coupon response with containsError, or any other ProfileResponse type, produces no
        // view call.
        if (it is ProfileCouponResponse && !it.containsError) {
            view?.onPromoCodeApplied()
        }
    }

    /**
     * Handles the consent response.
     */
    val consentResultState = Observer<ConsentResponse> {
        when {
            // The response is passed on unless it has an error and hasOptions() returns false. For
            // example, containsError true with hasOptions() true still reaches onConsentReceived.
            !it.containsError || it.hasOptions() != false -> {
                view?.onConsentReceived(it)
            }
        }
    }

    /**
     * @return the live data pair of [couponRepo].
     */
    fun getCouponStatus() = couponRepo.liveDataPair()

    /**
     * Add a new payment card.
     *
     * @param addEveryPayCardRequest contains everypay payment details
     */
    fun addEveryPayCard(addEveryPayCardRequest: AddEveryPayCardRequest) {
        // AddCardArgs failures are the only card failures that cardResultState reports with an
        // error message.
        everyPayCardsRepo.execute(context, AddCardArgs(addEveryPayCardRequest))
    }

    /**
     * Reload cards list.
     */
    fun reloadCards() {
        // CardListArgs goes to the same repository as CardLoadAction, and its failures likewise
        // show no error message in cardResultState.
        everyPayCardsRepo.execute(context, CardListArgs())
    }

    /**
     * Signs in again and then runs the given function.
     *
     * @param function function to invoke after the sign in
     */
    fun runAfterAuth(function: () -> Unit) {
        // The function is wrapped in an AuthAction for authRepo, and this method never calls it
        // directly. Running it is left to the auth flow, and authState invokes the function of an
        // error-free AutoSignInResponse.
        authRepo.execute(context, AuthAction(function))
    }

    /**
     * Load the invoices.
     */
    fun loadInvoices() {
        invoicesRepo.execute(context, InvoicesLoadAction())
    }

    /**
     * Handles the invoice response.
     */
    val invoiceResponseState = Observer<InvoiceResponse> {
        when {
            it.needsManualLogin -> {
                view?.onTermsAccepted()
            }
            !it.needsAutoLogin -> {
                // With neither login flag set, a non-empty list goes to onInvoicesLoaded. A null
                // or empty list, for example invoices = [], calls onCheckoutReady instead.
                if (!it.invoices.isNullOrEmpty()) {
                    view?.onInvoicesLoaded(it.invoices)
                } else {
                    view?.onCheckoutReady()
                }
            }
        }
    }

    /**
     * Sends the consent for the given case.
     *
     * @param case the consent case
     */
    fun updateConsent(case: String) {
        // The case string is passed unchanged in a ConsentRequest. No Resource observer in this
        // class handles consent failures.
        profileConsentRepo.execute(context, ConsentRequest(case))
    }

    /**
     * @return the live data pair of [profileConsentRepo].
     */
    fun getConsentStatus() = profileConsentRepo.liveDataPair()

    /**
     * @return the live data pair of [invoicesRepo].
     */
    fun getInvoiceStatus() = invoicesRepo.liveDataPair()

    /**
     * Handles the loading state of the card calls.
     */
    val cardResultState = Observer<Resource<*>> { resource ->
        when (resource.status) {
            // The same loading calls as the other Resource observers.
            ResourceStatus.LOADING -> {
                view?.run {
                    onLoadingFinished()
                    onSignUpSuccess()
                }
            }
            ResourceStatus.FAILED -> {
                view?.let { checkoutView ->
                    checkoutView.onDataLoaded()
                    checkoutView.onSessionExpired()

                    // Card failures get no runAfterAuth retry, and onConnectionError is checked
                    // here before the action type is looked at. A null error leads to no further
                    // call.
                    resource.error?.run {
                        if (!onConnectionError { checkoutView.onLoadingStarted() }) {
                            // Only a failed AddCardArgs shows an error message. CardLoadAction and
                            // CardListArgs failures get the two view calls again instead.
                            if (resource.data is AddCardArgs) {
                                view?.showError(
                                    getErrorMessage(context)
                                        ?: context.resources.getString(R.string.general_error_message)
                                )
                            } else {
                                checkoutView.onDataLoaded()
                                checkoutView.onSessionExpired()
                            }
                        }
                    }
                }
            }
            else -> {
                view?.run {
                    onDataLoaded()
                    onSessionExpired()
                }
            }
        }
    }

    /**
     * @return the live data pair of [everyPayCardsRepo].
     */
    fun getCardStatus() = everyPayCardsRepo.liveDataPair()

    /**
     * Updates the profile details.
     *
     * @param profileDetailUpdateRequest the new profile details
     */
    fun updateProfileDetail(profileDetailUpdateRequest: ProfileDetailUpdateRequest) {
        // A failure of this ProfileDetailUpdateAction is neither retried nor shown, because
        // profileDetailResultState discards its error.
        profileDetailRepo.execute(context, ProfileDetailUpdateAction(profileDetailUpdateRequest))
    }

    /**
     * @return the live data pair of [everyPayCardsRepo].
     */
    fun getCardsStatus() = everyPayCardsRepo.liveDataPair()

    /**
     * Handles the payment methods and add card responses.
     */
    val paymentState = Observer<ProfileResponse> {
        // needsAutoLogin is checked before needsManualLogin here, the reverse of the basket and
        // invoice handlers, so a response with both flags set produces no view call. Payment
        // methods are passed on without a containsError check.
        when {
            it is EveryPayPaymentMethodsResponse -> {
                when {
                    it.needsAutoLogin -> {
                        // nothing to do until the auto login is done
                    }
                    it.needsManualLogin -> {
                        view?.onTermsAccepted()
                    }
                    else -> view?.onPaymentMethodsLoaded(it)
                }
            }
            // An add-card response with neither login flag calls onPaymentCancelled whether or not
            // it carries an error, since containsError is not checked.
            it is ProfileAddCardResponse -> {
                when {
                    it.needsAutoLogin -> {
                        // nothing to do until the auto login is done
                    }
                    it.needsManualLogin -> {
                        view?.onTermsAccepted()
                    }
                    else -> view?.onPaymentCancelled()
                }
            }
        }
    }

    /**
     * Handles the PayPal response.
     */
    val payPalState = Observer<ProfileResponse> {
        // Uses the same flag order as paymentState. A PayPal response does nothing while auto
        // login is needed, calls onTermsAccepted on manual login, and otherwise is passed on
        // without a containsError check.
        when {
            it is EveryPayPayPalResponse -> {
                when {
                    it.needsAutoLogin -> {
                        // nothing to do until the auto login is done
                    }
                    it.needsManualLogin -> {
                        view?.onTermsAccepted()
                    }
                    else -> view?.onPayPalResponse(it)
                }
            }
        }
    }

    /**
     * Each reset() returns a function that the second () calls immediately. getCardsStatus is not
     * listed, but it returns the same repository's pair as getCardStatus.
     */
    override fun onCleared() {
        // reset the live data pairs of the repositories
        profileDetailStatus.reset()()
        getBasketStatusAlt().reset()()
        getBasketStatus().reset()()
        authStatus.reset()()
        getCouponStatus().reset()()
        getCardStatus().reset()()
        getInvoiceStatus().reset()()
        getConsentStatus().reset()()
        getMenuStatus().reset()()
        // super.onCleared runs only after all the resets above.
        super.onCleared()
    }
}
