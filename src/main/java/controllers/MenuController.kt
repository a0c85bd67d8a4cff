package controllers

import com.quavebex.dominos.io.models.address.stores.Store
import com.quavebex.dominos.io.models.basket.Invoice
import com.quavebex.dominos.io.models.menu.Menu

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
}
