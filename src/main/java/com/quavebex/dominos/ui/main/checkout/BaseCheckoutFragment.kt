/*
 * Abstract base for the checkout screens. It holds the injected session, basket, profile and
 * card-payment controllers and lazily built helpers, and supplies the steps its subclasses share:
 * pricing the basket through the view model, switching between delivery and carry-out in the swap
 * section, building the list of payment methods for the active market, and showing the checkout
 * bottom-sheet dialogs. A swap toggle flows through applySwapMethod, which writes the order type,
 * reloads the menu and blocks ordering with handleButtonOrder(false); ordering is allowed again
 * when setupSwapSection runs after the next basket calculation. The consent, minimum-total, covid,
 * confirm and success dialogs all share one tag in childFragmentManager, so at most one of them is
 * open at a time.
 */
package com.quavebex.dominos.ui.main.checkout

import adapters.ConsentAdapter
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.core.content.ContextCompat
import base.BaseFragment
import com.google.android.material.switchmaterial.SwitchMaterial
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.auth.Consent
import com.quavebex.dominos.io.models.basket.Basket
import com.quavebex.dominos.io.models.basket.PaymentMethod
import com.quavebex.dominos.io.models.basket.PaymentVariations
import com.quavebex.dominos.io.models.basket.SwapDeliveryMethod
import com.quavebex.dominos.io.models.basket.UpSellCheckOut
import com.quavebex.dominos.io.models.basket.addProduct
import com.quavebex.dominos.io.models.menu.BasketProduct
import com.quavebex.dominos.io.models.menu.Covid
import com.quavebex.dominos.io.models.profile.Coupon
import com.quavebex.dominos.io.models.profile.ProfileDetailUpdateRequest
import com.quavebex.dominos.ui.main.dialog.GenericBottomSheetDialog
import com.quavebex.dominos.ui.main.dialog.UpSellCheckoutDialog
import com.quavebex.dominos.ui.main.dialog.UpdateProfilePhoneDialog
import controllers.BasketController
import controllers.MenuController
import databinding.CheckoutBinding
import ext.onCheckedChange
import factories.AdapterFactory
import checkout.CheckoutAdapter
import factories.DialogFactory
import factories.PaymentFactory
import factories.PricingCalculator
import factories.ScrollFactory
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import payments.CardPaymentService
import policies.RuleFactory
import controller.UserController
import utils.FeatureFlags
import utils.ViewHelper
import utils.setOnSafeClickListener

/**
 * Subclasses such as CheckoutFragment supply the binding and the CheckoutView callbacks that the
 * view model calls back into.
 */
abstract class BaseCheckoutFragment :
    BaseFragment<CheckoutBinding, CheckoutView, CheckoutViewModel>(),
    CheckoutView {

    /**
     * createPresenter returns this instance, so every presenter call in both classes goes to the
     * same view model.
     */
    private val viewModel: CheckoutViewModel by viewModel()

    /**
     * The controllers are resolved by Koin on first access and are shared with the rest of the
     * app, not owned by this screen.
     */
    protected val orderSession: MenuController by inject()
    protected val basketManager: BasketController by inject()
    protected val profileManager: UserController by inject()
    protected val paymentSession: CardPaymentService by inject()

    /**
     * Each helper is built on its first access by the matching create function below. The basket
     * adapter reads appPreferences at that moment.
     */
    protected val pricingCalculator: PricingCalculator by lazy { createPricingCalculator() }
    protected val paymentMethodsAdapter: AdapterFactory by lazy { createPaymentMethodsAdapter() }
    protected val dialogFactory: DialogFactory by lazy { createDialogFactory() }
    protected val basketAdapter: CheckoutAdapter by lazy { createBasketAdapter() }
    protected val ruleFactory: RuleFactory by lazy { createRuleFactory() }
    protected val paymentFactory: PaymentFactory by lazy { createPaymentFactory() }
    protected val consentAdapter: ConsentAdapter by lazy { createConsentAdapter() }
    protected val scrollFactory: ScrollFactory by lazy { createScrollFactory() }


    /**
     * Set when consent options arrive (CheckoutFragment.onConsentReceived) and passed to
     * getConfirmationMessage; it stays null until then.
     */
    protected var consents: List<Consent>? = null
    protected var dataLoaded = false

    protected var canSwap = true

    /**
     * One request object is reused; fillProfileRequest overwrites every field it sends before each
     * update.
     */
    protected val profileRequest = ProfileDetailUpdateRequest()

    /**
     * CheckoutFragment sets this when an order starts and clears it on the result or an error, so
     * a second tap on the order button is ignored.
     */
    protected var processing: Boolean = false

    /**
     * For delivery only the selected address's phone counts, even when the profile has one.
     * Otherwise the profile's contactPhone is used, falling back to the address phone, then to "".
     * Example: carry-out, profile phone null, address phone set gives the address phone.
     */
    protected val contactPhone: String
        get() = when {
            orderSession.isDelivery() -> orderSession.selectedAddress()?.phone.orEmpty()
            else -> profileManager.currentProfile()?.contactPhone ?: orderSession.selectedAddress()?.phone.orEmpty()
        }

    /**
     * The footer stays unclickable until the calculation answers;
     * CheckoutFragment.onBasketCalculated makes it clickable again. A failed calculation leaves it
     * unclickable.
     */
    protected fun calculateBasket(basket: Basket, force: Boolean = false) {
        binding?.orderFooter?.root?.isClickable = false
        createPresenter().updateBasket(basket)
    }

    /**
     * Null names become "". Phone and country code fall back to the selected address only when the
     * profile value itself is null, so a profile phone of "" is kept as is.
     */
    protected fun fillProfileRequest() {
        profileRequest.firstName = profileManager.currentProfile()?.firstName.orEmpty()
        profileRequest.lastName = profileManager.currentProfile()?.lastName.orEmpty()
        profileRequest.contactPhone =
            profileManager.currentProfile()?.contactPhone ?: orderSession.selectedAddress()?.phone.orEmpty()
        profileRequest.countryCode =
            profileManager.currentProfile()?.countryCode ?: orderSession.selectedAddress()?.countryCode.orEmpty()

        // Sends the update through the view model right after filling, so the request always
        // carries the current profile values.
        createPresenter().updateProfileDetail(profileRequest)
    }


    override fun createPresenter(): CheckoutViewModel = viewModel

    /**
     * Releases what ViewHelper.attach registered in applySwapMethod.
     */
    override fun onDestroy() {
        super.onDestroy()
        ViewHelper.release()
    }

    /**
     * Shows the loading layout while visible is true and removes it from layout (GONE) otherwise.
     */
    fun setPaymentVisible(visible: Boolean) {
        setPaymentVisibleState(visible)
        binding?.loadingLayout?.root?.visibility = visible.let { if (it) View.VISIBLE else View.GONE }
    }


    /**
     * Factories behind the lazy delegates above; each runs at most once per fragment instance.
     */
    private fun createRuleFactory() = RuleFactory()
    private fun createPricingCalculator() = PricingCalculator(basketManager, profileManager)
    private fun createPaymentMethodsAdapter() = AdapterFactory(basketManager, orderSession)
    private fun createDialogFactory() = DialogFactory()
    private fun createBasketAdapter() = CheckoutAdapter(basketManager, orderSession, appPreferences)
    private fun createConsentAdapter() = ConsentAdapter()
    private fun createPaymentFactory() = PaymentFactory()
    private fun createScrollFactory() = ScrollFactory()


    /**
     * Button and layout are both toggled, so a disabled state cannot be bypassed through the
     * surrounding layout.
     */
    protected fun handleButtonOrder(canOrder: Boolean = true) {
        binding?.orderFooter?.let { footer ->
            footer.orderButton.isEnabled = canOrder
            footer.orderButton.isClickable = canOrder
            footer.orderButtonLayout.isEnabled = canOrder
            footer.orderButtonLayout.isClickable = canOrder
        }

        // The back listener is registered again on each call and captures canOrder. While ordering
        // is blocked, back does nothing.
        binding?.backButton?.setOnSafeClickListener {
            if (canOrder) {
                popBack()
            }
        }


        // Blocking the order shows the loading layout. Example: handleButtonOrder(false) disables
        // the button, ignores back and shows the loader.
        setPaymentVisible(!canOrder)
    }

    /**
     * Nothing is shown when the session has no swap method. The switch handler writes the choice
     * into the method object and applies it again with fromSwitch true, which triggers the menu
     * reload.
     */
    protected fun setupSwapSection() {
        val method = orderSession.swapDeliveryMethod()
        if (method != null) {
            binding?.swapSection?.let { section ->
                section.root.visibility = View.VISIBLE
                // Null savings or store address are shown as an empty text.
                section.swapPrice.text = method.savings ?: ""
                section.storeAddressText.text = method.storeAddress ?: ""
                // The first render passes fromSwitch false, so it styles the section and sets the
                // order type without reloading the menu.
                applySwapMethod(method, false)
                // isChecked is assigned before this call registers its listener.
                section.swapSwitch.apply {
                    isChecked = method.swapEnable
                    text = ""
                    onCheckedChange { _, isChecked ->
                        method.swapEnable = isChecked
                        applySwapMethod(method, true)
                    }
                }
            }
        }
        // Runs whether or not a swap method exists, so each basket calculation re-enables ordering
        // and back navigation.
        handleButtonOrder(true)
    }

    private fun shouldCheckAdyenSettings() = orderSession.hasAdyenSettings()

    /**
     * With Adyen settings present, the result is true only when settings exist and report
     * isAdyen("adyen"). The == true turns null settings into false. With no Adyen settings it
     * defaults to true. The shown code never returns null.
     */
    protected fun isAdyenEnabled(): Boolean? {
        return if (shouldCheckAdyenSettings()) {
            orderSession.menu().settings?.isAdyen("adyen") == true
        } else {
            true
        }
    }

    protected fun postScrollToPayment() {
        // post on the scroll view so it is laid out before scrolling
        binding?.scrollView?.post { scrollToPaymentSection() }
    }

    /**
     * Scrolls to the anchor's x/y, its offset inside its parent, truncated to Int. Example: y =
     * 812.7 scrolls to 812. When the payment anchor is missing it scrolls to the top (0, 0).
     */
    private fun scrollToPaymentSection() {
        binding?.scrollView?.let { scroll ->
            val anchorView = binding?.paymentSection?.scrollAnchor
            val position = anchorView?.let { anchor ->
                val startX = anchor.x
                val startY = anchor.y

                intArrayOf(startX.toInt(), startY.toInt())
            } ?: intArrayOf(0, 0)

            val x = position[0]
            val y = position[1]

            scroll.smoothScrollTo(x, y)
        }
    }

    /**
     * A null method counts as swap off. When swap is on, the section shows the active background
     * and the "without swap" title, and the price and pin are hidden. When it is off, the primary
     * background, swap header, price and pin are shown.
     */
    private fun applySwapMethod(method: SwapDeliveryMethod?, fromSwitch: Boolean) {
        val isSwapEnabled = method?.swapEnable ?: false
        //Load localAnim
        val animation: Animation =
            AnimationUtils.loadAnimation(context, com.quavebex.dominos.R.anim.fab_rotate_around_center_point_anim)
        binding?.swapSection?.let { section ->
            section.swapIcon.startAnimation(animation)

            section.swapBackground.background =
                resources.getDrawable(
                    if(isSwapEnabled) com.quavebex.dominos.R.drawable.checkout_option_active_bg
                    else
                    com.quavebex.dominos.R.drawable.basket_primary_button_bg,
                    null
                )

            section.swapPrice.visibility = if (!isSwapEnabled) View.VISIBLE else View.GONE
            section.pinContainer.visibility = if (!isSwapEnabled) View.VISIBLE else View.GONE
            section.swapTitle.text = resources.getString(
                if(isSwapEnabled) com.quavebex.dominos.R.string.without_swap_text
                else
                com.quavebex.dominos.R.string.swap_header
            )
            section.swapTitle.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.material_color_grey_darken_4
                )
            )
            // Registers the price view with ViewHelper, which onDestroy releases.
            ViewHelper.attach(section.swapPrice)
            section.storeAddressText.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.grey_lighten_1
                )
            )

            // The order type is written on every call, including the first render from
            // setupSwapSection, where fromSwitch is false.
            val orderType = if (isSwapEnabled) MenuController.OrderType.CARRYOUT else MenuController.OrderType.DELIVERY
            orderSession.setOrderType(orderType.code())

            // Only a user toggle reloads data. setOrderType has already run, so the delivery type
            // read for loadMenu and for the basket reflects the new choice.
            if (fromSwitch) {
                val address = orderSession.selectedStore()
                // If no store is selected, the new address is not written anywhere.
                address?.fullAddress = method?.storeAddress
                createPresenter().loadMenu(
                    orderSession.getStoreCode(),
                    orderSession.getDeliveryType(),
                    orderSession.getDeliveryTime(),
                    orderSession.address?.id
                )
                // The basket carries the new delivery type, so the next calculation prices for it.
                basketManager.basket().deliveryMethod = orderSession.getDeliveryType()
                // Ordering and back stay blocked until the reloaded menu leads to a new
                // calculation, whose setupSwapSection calls handleButtonOrder(true).
                handleButtonOrder(false)
            }
        }
    }

    /**
     * Nothing happens for a null consent or when getConfirmationMessage returns null for the
     * loaded consents. Dismissing the sheet or pressing the first button ticks the consent; the
     * second button unticks it. Each change refreshes the given adapter.
     */
    protected fun showConsentDialog(consent: Consent?, consentAdapter: ConsentAdapter) {
        consent?.let { selectedConsent ->
            val confirmationMessage = selectedConsent.getConfirmationMessage(consents)

            if (confirmationMessage != null) {
                val fragment = childFragmentManager.findFragmentByTag(GenericBottomSheetDialog.dialogTag())

                // The tag is shared by all the generic sheets here, so an open one blocks any
                // other.
                if (fragment != null && fragment.isAdded) return
                val dialogTitle = getString(R.string.hello)
                val acceptBtn = resources.getString(R.string.accept)
                val cancelBtn = resources.getString(R.string.cancel)

                val dialog = GenericBottomSheetDialog.newInstance(
                    dialogTitle,
                    confirmationMessage,
                    acceptBtn,
                    cancelBtn,
                    isCancelable = false,
                )

                // Dismissal counts as acceptance: it sets ticked to true, like the first button.
                dialog.dismissEvents()
                    .doOnNext {
                        consent.ticked = true
                        consentAdapter.notifyDataSetChanged()

                    }
                    .subscribe()

                dialog.firstButtonClicks()
                    .doOnNext {
                        consent.ticked = true
                        consentAdapter.notifyDataSetChanged()
                    }
                    .subscribe()

                dialog.secondButtonClicks().doOnNext{
                    consent.ticked = false
                    consentAdapter.notifyDataSetChanged()
                }.subscribe()
                    dialog.show(childFragmentManager, GenericBottomSheetDialog.dialogTag())
            }
        }
    }

    /**
     * Shown only when a calculated response with a minimum total exists. Example: a minimum of
     * 10.0 gives the base text, " 10.0" and the euro string. In a credit-card market, the extra
     * text is formatted with 11.99 (minimum + 1.99).
     */
    protected fun showMinimumTotalDialog() {
        try {
            basketManager.calculatedResponse()?.let {
                it.minimumTotal?.toDouble()?.let { minimumTotal ->
                    val baseMessage = getString(R.string.minimum_amount_message) + " " + minimumTotal + getString(R.string.euro)
                    var additionalMessage = ""
                    if (FeatureFlags.isCreditCardMarket()) {
                        additionalMessage = getString(R.string.minimum_amount_extra_message, minimumTotal + 1.99)
                    }

                    // Any exception while building or showing the sheet is printed and swallowed,
                    // so no dialog appears.
                    val fragment = childFragmentManager.findFragmentByTag(GenericBottomSheetDialog.dialogTag())

                    if (fragment != null && fragment.isAdded) return
                    val dialogTitle = getString(R.string.error)
                    val okBtn = resources.getString(R.string.accept)
                    val cancelBtn = resources.getString(R.string.cancel)

                    // No button or dismiss streams are subscribed, so the sheet only informs.
                    val dialog = GenericBottomSheetDialog.newInstance(
                        dialogTitle,
                        baseMessage + additionalMessage,
                        okBtn,
                        cancelBtn,
                        false,
                    )

                    dialog.show(childFragmentManager, GenericBottomSheetDialog.dialogTag())
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Texts come from the model, with "" for missing values. Because the cancel text is passed as
     * the first button, the first button and dismissal turn the switch off, and the second
     * (success) button turns it on.
     */
    protected fun showCovidDialog(covid: Covid?, switchMaterial: SwitchMaterial) {
        covid?.let { model ->
            val fragment = childFragmentManager.findFragmentByTag(GenericBottomSheetDialog.dialogTag())

            if (fragment != null && fragment.isAdded) return
            val dialogTitle = model.alertTitle ?: ""
            val dialogMessage = model.covidMessage(model.alertMessage ?: "") ?: ""
            val cancelBtn = model.cancelBtn ?: ""
            val okBtn = model.successBtn ?: ""

            val dialog = GenericBottomSheetDialog.newInstance(
                dialogTitle,
                dialogMessage,
                cancelBtn,
                okBtn,
                isCancelable = false,
            )

            dialog.dismissEvents()
                .doOnNext {
                    switchMaterial.isChecked = false
                }
                .subscribe()

            dialog.firstButtonClicks()
                .doOnNext {
                    switchMaterial.isChecked = false
                }
                .subscribe()

            dialog.secondButtonClicks()
                .doOnNext {
                    switchMaterial.isChecked = true
                }
                .subscribe()
            dialog.show(childFragmentManager, GenericBottomSheetDialog.dialogTag())
        }
    }

    /**
     * Only the second button is handled. It runs both callbacks before the basket is cleared, so
     * they still see its contents. Then it reports RESULT_OK with code 18 and a "manual_update"
     * extra to the target fragment and closes the screen.
     */
    protected fun showConfirmDialog(function: () -> Unit, function2: () -> Unit) {
        val fragment = childFragmentManager.findFragmentByTag(GenericBottomSheetDialog.dialogTag())

        if (fragment != null && fragment.isAdded) return
        val dialogTitle = getString(R.string.manual_update_message)
        val dialogMessage = getString(R.string.manual_update_message_details)
        val okBtn = resources.getString(R.string.accept)
        val cancelBtn = resources.getString(R.string.cancel)

        val dialog = GenericBottomSheetDialog.newInstance(
            dialogTitle,
            dialogMessage,
            okBtn,
            cancelBtn,
        )

        dialog.secondButtonClicks()
            .doOnNext {
                function()
                function2()

                basketManager.clear()
                targetFragment?.onActivityResult(
                    18,
                    Activity.RESULT_OK,
                    Intent().apply { putExtra("manual_update", true) }
                )
                popBack()
            }
            .subscribe()

        dialog.show(childFragmentManager, GenericBottomSheetDialog.dialogTag())
    }

    /**
     * The second button runs both callbacks. Unlike showConfirmDialog, it neither clears the
     * basket nor leaves the screen.
     */
    protected fun showSuccessDialog(function: () -> Unit, function2: () -> Unit) {
        val fragment = childFragmentManager.findFragmentByTag(GenericBottomSheetDialog.dialogTag())

        if (fragment != null && fragment.isAdded) return
        val dialogTitle = getString(R.string.success_operation_message)
        val dialogMessage = getString(R.string.success_operation_message_details)
        val okBtn = resources.getString(R.string.accept)
        val cancelBtn = resources.getString(R.string.cancel)

        val dialog = GenericBottomSheetDialog.newInstance(
            dialogTitle,
            dialogMessage,
            okBtn,
            cancelBtn,
        )

        dialog.secondButtonClicks()
            .doOnNext {
                function()
                function2()
            }
            .subscribe()

        dialog.show(childFragmentManager, GenericBottomSheetDialog.dialogTag())
    }

    /**
     * The EveryPay check comes first, so it wins when several market flags are set. Without
     * payment rules, a market gets all of its methods. With rules, each method needs its flag.
     * Example: an EveryPay market whose rules allow only credit cards gives [EVERYPAY]. Any other
     * market gives an empty list.
     */
    protected fun getAvailablePaymentMethods(): List<PaymentMethod> {
        val availablePaymentMethods = arrayListOf<PaymentMethod>()

        if (FeatureFlags.isEveryPayMarket()) {
            if (orderSession.menu().rules?.paymentMethods != null) {
                if (orderSession.menu().rules?.paymentMethods?.hasPaypal() == true)
                    availablePaymentMethods.add(PaymentMethod(PaymentVariations.PAYPAL))

                if (orderSession.menu().rules?.paymentMethods?.hasCreditCard() == true)
                    availablePaymentMethods.add(PaymentMethod(PaymentVariations.EVERYPAY))
            } else {
                availablePaymentMethods.add(PaymentMethod(PaymentVariations.PAYPAL))
                availablePaymentMethods.add(PaymentMethod(PaymentVariations.EVERYPAY))
            }
        }
        else if (FeatureFlags.isCreditCardMarket()) {
            if (orderSession.menu().rules?.paymentMethods != null) {
                if (orderSession.menu().rules?.paymentMethods?.hasCreditCard() == true)
                    availablePaymentMethods.add(PaymentMethod(PaymentVariations.CREDIT_CARD))
            } else {
                availablePaymentMethods.add(PaymentMethod(PaymentVariations.CREDIT_CARD))
            }
        }

        return availablePaymentMethods
    }

    /**
     * Skipped while an up-sell dialog is already added. In CheckoutFragment, success re-prices the
     * basket and re-enables ordering, and cancel submits the order.
     */
    protected fun showUpSellDialog(
        upSell: UpSellCheckOut?,
        cancelFunction: () -> Unit,
        successFunction: () -> Unit,
    ) {
        val fragment = childFragmentManager.findFragmentByTag(UpSellCheckoutDialog.dialogTag())

        if (fragment != null && fragment.isAdded) return
        val upSellDialog = UpSellCheckoutDialog.newInstance(upSell)

        upSellDialog.productSelections()
            .doOnNext {
                // A selection applies its coupon code, stores the preference counter in
                // usedCounter (null without preferences), and adds the chosen product. Null
                // quantity and spec id are passed as "". Then successFunction runs.
                basketManager.applyCoupon(Coupon(code = it.code))
                basketManager.basket().apply {
                    usedCounter = appPreferences?.upsellCheckoutCounter?.toInt()
                    addProduct(
                        upSellDialog.requireContext(),
                        BasketProduct(it.quantity ?: "", arrayListOf(it.selectedProduct?.spedId ?: ""))
                    )
                }

                successFunction()
            }
            .subscribe()

        upSellDialog.cancellations()
            .doOnNext {
                cancelFunction()
            }
            .subscribe()

        upSellDialog.show(
            childFragmentManager,
            UpSellCheckoutDialog.dialogTag()
        )
    }

    /**
     * Unlike the other dialogs, this one is shown in parentFragmentManager; its duplicate check
     * searches that manager too.
     */
    protected fun showUpdatePhoneDialog(function: () -> Unit) {
        val fragment = parentFragmentManager.findFragmentByTag(UpdateProfilePhoneDialog.dialogTag())

        if (fragment != null && fragment.isAdded) return
        val phoneDialog = UpdateProfilePhoneDialog()

        // The new phone goes into the current profile, if any, before fillProfileRequest reads it.
        // With no profile, the update falls back to the address phone.
        phoneDialog.phoneUpdates()
            .doOnNext { phone ->
                profileManager.currentProfile()?.contactPhone = phone
                fillProfileRequest()
                function()
            }
            .subscribe()

        phoneDialog.show(parentFragmentManager, UpdateProfilePhoneDialog.dialogTag())
    }

    /**
     * keepSelected returns one method: the adapter's selection, or a new, unselected CASH that the
     * final check then selects. Otherwise the list is built from the menu rules or the market
     * defaults, and the user's current choice is preserved when it is still offered.
     */
    protected fun preparePaymentMethods(keepSelected: Boolean): List<PaymentMethod> {
        var list: MutableList<PaymentMethod> = ArrayList()
        if (keepSelected) {
            // only the method currently selected in the adapter, cash when none is
            val selected = paymentMethodsAdapter.paymentMethods().firstOrNull { it?._isSelected?.value == true }
            list.add(selected ?: PaymentMethod(PaymentVariations.CASH))
        } else {
            // With rules, the list is availablePaymentMethods() with its first entry preselected.
            // An empty list hides both the order footer and the payment section.
            if (orderSession.menu().rules?.paymentMethods != null) {
                list = orderSession.menu().rules?.availablePaymentMethods() ?: ArrayList()
                if (list.size > 0) {
                    list[0]._isSelected?.setValue(true)
                } else {
                    binding?.orderFooter?.root?.visibility = View.GONE
                    binding?.paymentMethodsLayout?.root?.visibility = View.GONE
                }
            }
            // Both rule blocks build and preselect the list the same way, so the rule-based result
            // is the same as after one pass.
            if (orderSession.menu().rules?.paymentMethods != null) {
                list = orderSession.menu().rules?.availablePaymentMethods() ?: ArrayList()
                if (list.size > 0) {
                    list[0]._isSelected?.setValue(true)
                } else {
                    binding?.orderFooter?.root?.visibility = View.GONE
                    binding?.paymentMethodsLayout?.root?.visibility = View.GONE
                }
            } else {
                // no payment rules: fall back to the market's default methods
                if (FeatureFlags.isAdyenMarket()) {
                    list.add(PaymentMethod(PaymentVariations.CASH))
                    if (orderSession.isDelivery()) {
                        list.add(PaymentMethod(PaymentVariations.POS))
                    }
                    if (isAdyenEnabled() == true) {
                        list.add(PaymentMethod(PaymentVariations.ADYEN))
                    } else {
                        list.add(PaymentMethod(PaymentVariations.CREDIT_CARD))
                    }
                } else if (FeatureFlags.isEveryPayMarket()) {
                    list.add(PaymentMethod(PaymentVariations.CASH))
                    list.add(PaymentMethod(PaymentVariations.PAYPAL))
                    list.add(PaymentMethod(PaymentVariations.EVERYPAY))
                    if (orderSession.isDelivery()) {
                        if (orderSession.menu().rules?.mpos == true) {
                            list.add(PaymentMethod(PaymentVariations.POS))
                        }
                    }
                } else if (FeatureFlags.isCreditCardMarket()) {
                    list.add(PaymentMethod(PaymentVariations.CASH))
                    list.add(PaymentMethod(PaymentVariations.CREDIT_CARD))
                } else if (FeatureFlags.isLibraMarket()) {
                    list.add(PaymentMethod(PaymentVariations.CASH))
                    if (orderSession.isDelivery()) {
                        if (orderSession.menu().rules?.mpos == true) {
                            list.add(PaymentMethod(PaymentVariations.POS))
                        }
                        list.add(PaymentMethod(PaymentVariations.LIBRA))
                    } else if (orderSession.isTakeAway()) {
                        list.add(PaymentMethod(PaymentVariations.CREDIT_CARD))
                    }
                } else if (FeatureFlags.isJccMarket()) {
                    list.add(PaymentMethod(PaymentVariations.CASH))
                    list.add(PaymentMethod(PaymentVariations.JCC))
                    if (orderSession.isDelivery()) {
                        if (orderSession.menu().rules?.mpos == true) {
                            list.add(PaymentMethod(PaymentVariations.POS))
                        }
                    }
                } else if (FeatureFlags.isEveryPayPosMarket()) {
                    list.add(PaymentMethod(PaymentVariations.CASH))
                    if (orderSession.isDelivery()) {
                        if (orderSession.menu().rules?.mpos == true) {
                            list.add(PaymentMethod(PaymentVariations.POS))
                        }
                    }
                    list.add(PaymentMethod(PaymentVariations.EVERYPAY))
                } else if (FeatureFlags.isCashMarket() || FeatureFlags.isCashOnlyMarket()) {
                    list.add(PaymentMethod(PaymentVariations.CASH))
                } else if (FeatureFlags.isPosAdyenMarket()) {
                    list.add(PaymentMethod(PaymentVariations.CASH))
                    if (orderSession.isDelivery()) {
                        list.add(PaymentMethod(PaymentVariations.POS))
                        list.add(PaymentMethod(PaymentVariations.ADYEN))
                    }
                } else if (FeatureFlags.isMposAdyenMarket()) {
                    list.add(PaymentMethod(PaymentVariations.CASH))
                    if (orderSession.isDelivery()) {
                        if (orderSession.menu().rules?.mpos == true) {
                            list.add(PaymentMethod(PaymentVariations.POS))
                        }
                    }
                    list.add(PaymentMethod(PaymentVariations.ADYEN))
                }
            }
            // keep the method that is currently selected in the adapter, in place of the first
            list.firstOrNull { method ->
                paymentMethodsAdapter.paymentMethods()
                    .firstOrNull { it?._isSelected?.value == true }
                    ?.paymentMethod?.key == method.paymentMethod.key
            }?.let { kept -> list.forEach { it._isSelected?.setValue(it === kept) } }
        }
        // select cash when nothing is selected
        if (list.none { it._isSelected?.value == true }) {
            // Only CASH is selected by default. When the list has no cash entry, for example rules
            // allowing only cards with no match from the adapter, no method ends up selected.
            list.firstOrNull { it.paymentMethod == PaymentVariations.CASH }?._isSelected?.setValue(true)
        }
        return list
    }

    /**
     * Delivery needs a non-blank address phone, and any other order type needs a non-blank profile
     * phone. Unlike contactPhone, there is no fallback to the address. Example: carry-out with a
     * blank profile phone is invalid even if the address has a phone.
     */
    protected fun hasValidPhone(): Boolean {
        return if (orderSession.isDelivery()) {
            orderSession.selectedAddress()?.phone.isNullOrBlank().not()
        } else {
            profileManager.currentProfile()?.contactPhone.isNullOrBlank().not()
        }
    }
}
