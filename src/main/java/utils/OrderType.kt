package utils

import controllers.MenuController
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/** How the current order is served, read from the menu controller the screens share. */
object OrderType : KoinComponent {
    private val menuController: MenuController get() = get()

    fun isDelivery(): Boolean = menuController.isDelivery()

    fun isCollection(): Boolean = menuController.isTakeAway()

    /** Served neither by delivery nor for collection. */
    fun isService(): Boolean = !isDelivery() && !isCollection()
}
