package controllers

import com.quavebex.dominos.io.models.address.MyAddress
import com.quavebex.dominos.io.models.address.stores.Store
import com.quavebex.dominos.io.models.address.stores.StoreTime
import com.quavebex.dominos.io.models.basket.Invoice
import com.quavebex.dominos.io.models.menu.Menu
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

    companion object {
        const val NOW = "NOW"
    }
}
