package factories

import android.widget.RadioButton
import android.widget.RadioGroup
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.basket.PaymentMethod
import com.quavebex.dominos.io.models.basket.PaymentVariations
import controller.UserController
import controllers.BasketController
import controllers.MenuController

/** The checkout's prices: the basket's total as the last calculation gave it. */
class PricingCalculator(private val basketController: BasketController, private val userController: UserController) {
    fun total(): String? = basketController.calculatedResponse?.basketTotal
}

/**
 * Builds the checkout's payment choices: one radio button per method in the given group; the
 * chosen one is the selected method and goes on the basket.
 */
class AdapterFactory(private val basketController: BasketController, private val menuController: MenuController) {
    private var methods: List<PaymentMethod?> = listOf()

    fun paymentMethods(): List<PaymentMethod?> = methods

    fun bindPaymentMethods(group: RadioGroup, list: List<PaymentMethod>) {
        methods = list
        group.setOnCheckedChangeListener(null)
        group.removeAllViews()
        list.forEach { method ->
            group.addView(RadioButton(group.context).apply {
                id = android.view.View.generateViewId()
                text = context.getString(label(method.paymentMethod))
                isChecked = method._isSelected?.value == true
            })
        }
        group.setOnCheckedChangeListener { _, checkedId ->
            list.forEachIndexed { index, method -> method._isSelected?.value = group.getChildAt(index).id == checkedId }
            basketController.basket.paymentMethod = list.firstOrNull { it._isSelected?.value == true }?.paymentMethod?.key
        }
        basketController.basket.paymentMethod = list.firstOrNull { it._isSelected?.value == true }?.paymentMethod?.key
    }

    private fun label(method: PaymentVariations): Int = when (method) {
        PaymentVariations.CASH -> R.string.payment_cash
        PaymentVariations.POS -> R.string.payment_pos
        PaymentVariations.CREDIT_CARD -> R.string.payment_credit_card
        PaymentVariations.ADYEN -> R.string.payment_adyen
        PaymentVariations.EVERYPAY -> R.string.payment_everypay
        PaymentVariations.PAYPAL -> R.string.payment_paypal
        PaymentVariations.LIBRA -> R.string.payment_libra
        PaymentVariations.JCC -> R.string.payment_jcc
    }
}

/** The checkout's dialogs are built by the screen itself (GenericBottomSheetDialog). */
class DialogFactory

/** Which payments go through the card gateway before the order is sent. */
class PaymentFactory {
    fun needsCardGateway(method: PaymentMethod?): Boolean = method?.paymentMethod?.isCard == true
}

/** The checkout scrolls with its own scroll view (postScrollToPayment). */
class ScrollFactory
