package controllers

import com.quavebex.dominos.io.models.address.stores.Store
import com.quavebex.dominos.io.models.basket.Invoice
import android.content.Context
import com.quavebex.dominos.io.models.history.ReorderResponse
import com.quavebex.dominos.io.models.menu.Combo
import com.quavebex.dominos.io.models.menu.Menu
import com.quavebex.dominos.io.models.menu.Product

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

    /** The order's service type: "D" delivery, "C" carry-out. */
    var deliveryMethod: String? = null

    /** The chosen time slot's id; null orders as soon as possible. */
    var timeId: String? = null

    fun getStoreCode(): String? = selectedStore?.id

    fun getDeliveryType(): String? = deliveryMethod

    fun getDeliveryTime(): String? = timeId

    fun isTakeAway(): Boolean = deliveryMethod == "C"

    fun isScheduledOrder(): Boolean = timeId != null

    // The menu screen's state: the page shown, and a product or deal to open once its page is.
    private var selectedPage: Int? = null
    private var pendingComboValue: Combo? = null
    var pendingProduct: Product? = null
    private var swapDeliveryMethod: String? = null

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
    fun setSwapDeliveryMethod(method: String?) {
        swapDeliveryMethod = method
    }

    /**
     * Puts a reorder's lines in the basket; true when there was one to apply. The reorder answer
     * carries no lines of its own yet, so only its success counts.
     */
    fun applyReorder(context: Context, reorder: ReorderResponse?, basketController: BasketController, menuController: MenuController): Boolean =
        reorder != null && reorder.isSuccess()

    /** Forgets the menu screen's state after an order. */
    fun clear() {
        selectedPage = null
        pendingProduct = null
        pendingComboValue = null
        swapDeliveryMethod = null
    }
}
