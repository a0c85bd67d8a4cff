package controllers

import com.quavebex.dominos.io.models.address.MyAddress
import com.quavebex.dominos.io.models.address.stores.Store
import com.quavebex.dominos.io.models.address.stores.StoreTime
import com.quavebex.dominos.io.models.basket.Invoice
import com.quavebex.dominos.io.models.basket.SwapDeliveryMethod
import android.content.Context
import com.quavebex.dominos.io.models.history.ReorderResponse
import com.quavebex.dominos.io.models.basket.addProduct
import com.quavebex.dominos.io.models.menu.BasketProduct
import com.quavebex.dominos.io.models.menu.Combo
import com.quavebex.dominos.io.models.menu.Menu
import com.quavebex.dominos.io.models.menu.Product
import com.quavebex.dominos.io.models.menu.findProduct
import java.util.Locale

/**
 * The menu and order settings every screen shares (one instance in Koin).
 */
class MenuController {
    private var currentMenu: Menu? = null
    private var selectedStore: Store? = null

    /** The loaded menu; an empty one until the menu call succeeds. */
    val menu: Menu
        get() = currentMenu ?: Menu()

    var invoices: List<Invoice> = listOf()
        private set

    fun setMenu(menu: Menu) {
        currentMenu = menu
    }

    fun getSelectedStore(): Store? = selectedStore

    fun setStore(store: Store?) {
        selectedStore = store
    }

    fun updateInvoices(invoices: List<Invoice>?) {
        this.invoices = invoices ?: listOf()
    }

    /** How the order reaches the customer; code() is the value the order holds. */
    enum class OrderType(private val value: String) {
        DELIVERY("delivery"), CARRYOUT("carryout");

        fun code(): String = value
    }

    private var orderType: String = OrderType.DELIVERY.code()

    /** The saved address a delivery goes to. */
    var address: MyAddress? = null

    /** The past order to order again, if one was picked. */
    var orderId: Int? = null

    var customerId: String? = null

    var couponSource: String? = null

    val locale: String
        get() = Locale.getDefault().language

    /** The chosen slot of the store's times. */
    var selectedTime: StoreTime? = null
        private set
    private var timeId: String? = null
    private var selectedTimeText: String? = null

    fun setOrderType(type: String) {
        orderType = type
    }

    fun isDelivery(): Boolean = orderType == OrderType.DELIVERY.code()

    /** From the store list: a carry-out order (the cart's list), or the type stays as it is. */
    fun setCarryout(carryout: Boolean) {
        if (carryout) orderType = OrderType.CARRYOUT.code()
    }

    fun getStore(): Store? = selectedStore

    fun selectedStore(): Store? = selectedStore

    /** The store takes orders now: its slots start with "NOW". */
    val isStoreOpen: Boolean
        get() = selectedStore?.storesTimes?.any { it.time == NOW } == true

    fun selectTime(time: StoreTime) {
        selectedTime = time
        timeId = time.id
        selectedTimeText = time.time
    }

    fun clearSelectedTime() {
        selectedTime = null
        timeId = null
        selectedTimeText = null
    }

    fun setTimeId(id: String?) {
        timeId = id
    }

    fun setSelectedTimeText(text: String) {
        selectedTimeText = text
    }

    /** The chosen time is the store's "NOW" slot. */
    fun isAsap(): Boolean = selectedTime?.time == NOW

    /** A time is chosen: one of the store's slots. */
    fun isConfirmEnabled(): Boolean =
        selectedStore?.storesTimes?.any { it.time == selectedTimeText } == true

    /** Drops the order's store, address, time and picked past order, to start a new order. */
    fun reset() {
        selectedStore = null
        address = null
        orderId = null
        clearSelectedTime()
    }

    fun getStoreCode(): String? = selectedStore?.id

    /** The service type the menu is asked for: "D" delivery, "C" carry-out. */
    fun getDeliveryType(): String = if (isDelivery()) "D" else "C"

    fun getDeliveryTime(): String? = timeId

    fun isTakeAway(): Boolean = !isDelivery()

    /** A later slot of the store's times was chosen, not "now". */
    fun isScheduledOrder(): Boolean = selectedTime != null && !isAsap()

    // The menu screen's state: the page shown, and a product or deal to open once its page is.
    private var selectedPage: Int? = null
    private var pendingComboValue: Combo? = null
    var pendingProduct: Product? = null
    private var swapDeliveryMethod: SwapDeliveryMethod? = null

    fun hasMenu(): Boolean = currentMenu != null

    /** The deals page shows when the menu has deals or deal groups. */
    fun hasCombos(): Boolean = !menu.combos?.compos.isNullOrEmpty() || !menu.combos?.groups.isNullOrEmpty()

    fun isFilterEnabled(): Boolean = menu.settings?.filtersEnabled == true

    val isHalfAllowed: Boolean
        get() = menu.settings?.halfAllowed == true

    val isHalfHidden: Boolean
        get() = !isHalfAllowed

    fun getSelectedPage(): Int? = selectedPage

    fun setSelectedPage(page: Int?) {
        selectedPage = page
    }

    fun selectProduct(product: Product) {
        pendingProduct = product
    }

    fun selectCombo(combo: Combo) {
        pendingComboValue = combo
    }

    fun pendingCombo(): Combo? = pendingComboValue

    fun setPendingCombo(combo: Combo?) {
        pendingComboValue = combo
    }

    /** The service type the last calculation proposes instead of the chosen one, if any. */
    fun setSwapDeliveryMethod(method: SwapDeliveryMethod?) {
        swapDeliveryMethod = method
    }

    fun swapDeliveryMethod(): SwapDeliveryMethod? = swapDeliveryMethod

    /** The address a delivery goes to. */
    fun selectedAddress(): MyAddress? = address

    fun menu(): Menu = menu

    /** The menu the lists and the basket are drawn from. */
    fun getMenuData(): Menu = menu

    /** Adyen's card form is set up for the market's menu. */
    fun hasAdyenSettings(): Boolean = menu.settings?.payments != null

    /**
     * Puts a reorder's items in the basket, each as its menu product in the quantity ordered (items
     * no longer on the menu are left out); true when there was a reorder to apply.
     */
    fun applyReorder(context: Context, reorder: ReorderResponse?, basketController: BasketController, menuController: MenuController): Boolean {
        val items = reorder?.items?.takeIf { reorder.isSuccess() } ?: return false
        items.forEach { item ->
            val product = menuController.menu.findProduct(item.code) ?: return@forEach
            basketController.basket.addProduct(context, BasketProduct(product).apply { quantity = item.quantity })
        }
        return true
    }

    /** Forgets the menu screen's state after an order. */
    fun clear() {
        selectedPage = null
        pendingProduct = null
        pendingComboValue = null
        swapDeliveryMethod = null
    }

    companion object {
        const val NOW = "NOW"
    }
}
