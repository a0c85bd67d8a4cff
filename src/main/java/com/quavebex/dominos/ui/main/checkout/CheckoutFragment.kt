package com.quavebex.dominos.ui.main.checkout

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.auth.ConsentResponse
import com.quavebex.dominos.io.models.basket.CalculatedResponse
import com.quavebex.dominos.io.models.basket.CreatedOrder
import com.quavebex.dominos.io.models.basket.Invoice
import com.quavebex.dominos.io.models.basket.UpSellCheckOutResponse
import com.quavebex.dominos.io.models.basket.updateTransientInfo
import com.quavebex.dominos.io.models.menu.BasketProduct
import com.quavebex.dominos.io.models.menu.Menu
import com.quavebex.dominos.io.models.menu.findCombo
import com.quavebex.dominos.io.models.menu.findProductBySpec
import com.quavebex.dominos.io.models.profile.ProfileDetail
import databinding.CheckoutBinding
import payments.CardPaymentService
import utils.setOnSafeClickListener

/**
 * The checkout sheet the menu opens (ScreenNavigator.showCheckout, request code 19): the basket's
 * lines with their quantities, the total the server calculates, the delivery/carry-out swap, how
 * to pay, the consents of the checkout case, the signed-in user's invoice details, and the order
 * button. A placed order empties the basket and hands over to the target, which opens the tracker.
 */
class CheckoutFragment : BaseCheckoutFragment() {

    /** Set when the user-details form saved the details; the reloaded profile places the order. */
    private var orderAfterDetails = false

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): CheckoutBinding =
        CheckoutBinding.inflate(inflater, container, false)

    override fun onViewReady() {
        super.onViewReady()
        observeViewModel()
        binding?.basketList?.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = basketAdapter
        }
        listenToBasketChanges()
        binding?.consentList?.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = consentAdapter
        }
        consentAdapter.consentClicked.subscribe { showConsentDialog(it, consentAdapter) }.let { pendingActions.add(it) }
        createPresenter().updateConsent("checkout")
        binding?.orderFooter?.orderButton?.setOnSafeClickListener { placeOrder() }
        binding?.addInvoiceButton?.setOnSafeClickListener { navigator()?.showInvoice(this) }
        handleButtonOrder(true)
        showPaymentMethods()
        showBasket()
        basketManager.basket().deliveryMethod = orderSession.getDeliveryType()
        calculateBasket(basketManager.basket())
        // The profile's contact phone is the one a carry-out order needs; invoices are the user's.
        if (appPreferences?.isLoggedIn() == true) {
            createPresenter().loadProfileDetail()
            createPresenter().loadInvoices()
            binding?.invoiceSection?.visibility = View.VISIBLE
        }
    }

    private fun observeViewModel() {
        val presenter = createPresenter()
        presenter.getBasketStatus().first.observe(viewLifecycleOwner, presenter.basketResponseState)
        presenter.getBasketStatus().first.observe(viewLifecycleOwner, presenter.upSellResultState)
        presenter.getBasketStatus().second.observe(viewLifecycleOwner, presenter.basketResultState)
        presenter.getMenuStatus().first.observe(viewLifecycleOwner, presenter.menuResponseState)
        presenter.getMenuStatus().second.observe(viewLifecycleOwner, presenter.menuResultState)
        presenter.profileDetailStatus.first.observe(viewLifecycleOwner, presenter.profileDetailState)
        presenter.profileDetailStatus.second.observe(viewLifecycleOwner, presenter.profileDetailResultState)
        presenter.authStatus.first.observe(viewLifecycleOwner, presenter.authState)
        presenter.getConsentStatus().first.observe(viewLifecycleOwner, presenter.consentResultState)
        presenter.getInvoiceStatus().first.observe(viewLifecycleOwner, presenter.invoiceResponseState)
        presenter.getInvoiceStatus().second.observe(viewLifecycleOwner, presenter.invoiceResultState)
    }

    /** Each change of the list is priced again; a line that may not go lower is taken out. */
    private fun listenToBasketChanges() {
        val basket = basketManager.basket()
        basketAdapter.basketChangedSubject.subscribe { calculateBasket(basket) }.let { pendingActions.add(it) }
        basketAdapter.clickPositionSubject.subscribe { position ->
            (basketAdapter.items.getOrNull(position) as? BasketProduct)?.let { line -> basket.basketProducts?.remove(line) }
            calculateBasket(basket)
        }.let { pendingActions.add(it) }
        basketAdapter.comboRemoveSubject.subscribe { combo ->
            basket.comboObjects?.remove(combo)
            calculateBasket(basket)
        }.let { pendingActions.add(it) }
        basketAdapter.dependentRemoveSubject.subscribe { dependent ->
            basket.dependentItems = basket.dependentItems?.filter { it != dependent }
            calculateBasket(basket)
        }.let { pendingActions.add(it) }
        basketAdapter.extraRemoveSubject.subscribe { calculateBasket(basket) }.let { pendingActions.add(it) }
    }

    /** The basket's deals, products and the dependents the last calculation added, in that order. */
    private fun showBasket() {
        val basket = basketManager.basket()
        basket.comboObjects?.forEach { combo -> combo?.let { it.combo = it.combo ?: orderSession.menu.findCombo(it.id) } }
        basket.basketProducts?.forEach { line -> line?.let { it.product = it.product ?: orderSession.menu.findProductBySpec(it.id) } }
        val lines = basket.comboObjects.orEmpty().filterNotNull() + basket.basketProducts.orEmpty().filterNotNull() +
            basket.dependentItems.orEmpty().filterNotNull()
        basketAdapter.setItems(lines)
        binding?.emptyText?.visibility = if (lines.isEmpty()) View.VISIBLE else View.GONE
        binding?.totalText?.text = pricingCalculator.total()?.let { getString(R.string.checkout_total, it) }
    }

    /**
     * Checks the minimum total, the user's names (asked for in the user-details form, request
     * code 35) and the contact phone, pays a card order through the card gateway, then asks for
     * the check-out offer before the order is sent.
     */
    private fun placeOrder() {
        if (processing) return
        val basket = basketManager.basket()
        if (basketManager.isEmpty()) return
        if (ruleFactory.isBelowMinimum(basketManager.calculatedResponse())) {
            showMinimumTotalDialog()
            return
        }
        if (profileManager.currentProfile()?.let { it.firstName.isNullOrBlank() || it.lastName.isNullOrBlank() } == true) {
            navigator()?.showCheckoutUserInfo(this)
            return
        }
        if (!hasValidPhone()) {
            showUpdatePhoneDialog { placeOrder() }
            return
        }
        val method = preparePaymentMethods(true).first()
        basket.paymentMethod = method.paymentMethod.key
        basket.deliveryMethod = orderSession.getDeliveryType()
        if (paymentFactory.needsCardGateway(method) &&
            paymentSession.pay(method.paymentMethod, pricingCalculator.total()) != CardPaymentService.Status.PAID
        ) {
            showError(getString(R.string.card_payment_declined))
            return
        }
        processing = true
        handleButtonOrder(false)
        createPresenter().requestUpSell(basket)
    }

    private fun submitOrder() {
        createPresenter().submitBasket(basketManager.basket())
    }

    private fun orderingDone() {
        processing = false
        handleButtonOrder(true)
    }

    override fun onUpSellResponse(upSellResponse: UpSellCheckOutResponse?) {
        val upSell = upSellResponse?.upSell
        if (upSell?.products.isNullOrEmpty()) {
            submitOrder()
            return
        }
        showUpSellDialog(upSell, cancelFunction = { submitOrder() }, successFunction = {
            orderingDone()
            calculateBasket(basketManager.basket())
        })
    }

    override fun onOrderCreated(order: CreatedOrder?) {
        processing = false
        basketManager.clear()
        targetFragment?.onActivityResult(19, Activity.RESULT_OK, null)
        popBack()
    }

    override fun onBasketCalculated(response: CalculatedResponse?) {
        response ?: return
        basketManager.calculatedResponse = response
        basketManager.basket().updateTransientInfo(orderSession.menu, response)
        orderSession.setSwapDeliveryMethod(response.swapDeliveryMethod)
        binding?.orderFooter?.root?.isClickable = true
        showBasket()
        setupSwapSection()
        if (basketManager.isEmpty()) showEmptyBasket()
    }

    /** The ways to pay for this order type (the chosen one kept). */
    private fun showPaymentMethods() {
        binding?.paymentMethodsLayout?.paymentMethodsGroup?.let { paymentMethodsAdapter.bindPaymentMethods(it, preparePaymentMethods(false)) }
    }

    /** The menu of the other service type came: the basket is priced for it, which allows ordering again. */
    override fun onMenuLoaded(menu: Menu?) {
        menu?.let { orderSession.setMenu(it) }
        showPaymentMethods()
        calculateBasket(basketManager.basket())
    }

    override fun showEmptyBasket() {
        binding?.emptyText?.visibility = View.VISIBLE
        binding?.orderFooter?.orderButton?.isEnabled = false
    }

    override fun showError(error: String) {
        if (processing) orderingDone()
        super.showError(error)
    }

    override fun showErrorMessage(error: String) = showError(error)

    override fun showCheckoutErrorMessage(message: String?) = showError(message ?: getString(R.string.general_error_message))

    override fun showInfoMessage(message: String?) {
        if (processing) orderingDone()
        message?.takeIf { it.isNotEmpty() }?.let { showMessage(it) }
    }

    override fun showCheckoutLoading() = setPaymentVisible(true)

    /** The user has no invoice details (none left). */
    override fun onCheckoutReady() {
        setPaymentVisible(false)
        onInvoicesLoaded(emptyList())
    }

    override fun onProfileLoaded(profileResponse: ProfileDetail?) {
        profileManager.profileDetail = profileResponse
        if (orderAfterDetails) {
            orderAfterDetails = false
            placeOrder()
        }
    }

    override fun onConsentReceived(consent: ConsentResponse) {
        consents = consent.options?.filterNotNull()
        consentAdapter.updateOptions(consents.orEmpty())
    }

    override fun onProfileUpdated() = Unit

    /** The user's invoice details, each opening the invoice form to edit or delete it (request code 21). */
    override fun onInvoicesLoaded(invoices: List<Any>?) {
        binding?.invoiceList?.apply {
            removeAllViews()
            invoices.orEmpty().filterIsInstance<Invoice>().forEach { invoice ->
                addView(TextView(context).apply {
                    text = "${invoice.companyName} · ${invoice.vat}"
                    setPadding(0, 24, 0, 24)
                    setOnSafeClickListener { navigator()?.showInvoice(this@CheckoutFragment, invoice) }
                })
            }
        }
    }

    /** The invoice form closed (21): the list is loaded again. The user's details are saved (35): ordering goes on with them. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == 21) createPresenter().loadInvoices()
        if (requestCode == 35) {
            orderAfterDetails = true
            createPresenter().loadProfileDetail()
        }
    }

    override fun onPromoCodeApplied() = calculateBasket(basketManager.basket())
}
