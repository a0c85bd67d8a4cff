// Backend stand-in: the tracker's endpoint, the status of the signed-in user's current order. The
// orders are the landing state's (LandingState.orders), where checkout records them.
package backend

import com.quavebex.dominos.io.models._base.BaseResponse
import com.quavebex.dominos.io.models.tracker.Item
import com.quavebex.dominos.io.models.tracker.Order
import com.quavebex.dominos.io.models.tracker.OrderResponse
import com.quavebex.dominos.io.models.tracker.StoreData
import com.quavebex.dominos.io.models.tracker.Toppings
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

object TrackerEndpoints : Endpoints {

    override val routes: Map<String, Handler> = mapOf(
        "GET orders/status" to ::orderStatus
    )

    /**
     * The minute after placing at which each status starts, by delivery method: received (S),
     * prepared (P), in the oven (O), quality check (Q), then out for delivery (D) or ready for
     * pick-up (R), and done (F). An hour after it is done the order is no longer tracked (null).
     */
    private val STAGES = mapOf(
        "D" to listOf(0L to "S", 2L to "P", 5L to "O", 12L to "Q", 15L to "D", 35L to "F", 95L to null),
        "C" to listOf(0L to "S", 2L to "P", 5L to "O", 12L to "Q", 15L to "R", 30L to "F", 90L to null)
    )

    private val TITLES = mapOf(
        "S" to "We have received your order.", "P" to "Your order is being prepared.", "O" to "Your order is in the oven.",
        "Q" to "Your order is being checked.", "R" to "Your order is ready for pick-up.", "D" to "Your order is on its way.",
        "F" to "Your order is done. Enjoy your meal!"
    )

    /** The statuses of an order not done yet. */
    val ON_ITS_WAY = setOf("S", "P", "O", "Q", "R", "D")

    /** The order's status at the moment now; null once it is no longer tracked or when it is not active. */
    fun status(order: LandingState.PlacedOrder, now: Instant): String? {
        if (!order.active) return null
        val minutes = Duration.between(order.placedAt, now).toMinutes()
        return stages(order).lastOrNull { minutes >= it.first }?.second
    }

    private fun stages(order: LandingState.PlacedOrder) = STAGES[order.deliveryMethod] ?: STAGES.getValue("D")

    /** The signed-in user's newest tracked order; noOrder when there is none (or no one is signed in). */
    private fun orderStatus(request: Request, state: BackendState): Reply {
        val user = state.sessionUser(request)
        val order = state.landing.orders.filter { it.email == user?.email }.maxByOrNull { it.id }
        val status = order?.let { status(it, state.landing.now()) }
            ?: return Reply(BaseResponse().failed("You have no order on its way.").apply { noOrder = true })
        val store = state.landing.store(order.storeId)
        val delivery = order.deliveryMethod == "D"
        // The order is expected when it is done: the start of its last status.
        val expected = order.placedAt.plus(Duration.ofMinutes(stages(order).first { it.second == "F" }.first))
        return Reply(OrderResponse(Order(
            order.id.toString(), status, TITLES[status], "Order ${order.id} of ${order.date}", order.total, order.paymentMethod,
            order.address.takeIf { delivery }, order.deliveryMethod, expected.atZone(ZoneId.systemDefault()).format(HH_MM),
            store?.name, if (delivery) "Delivery" else "Carry-out", store?.let { StoreData(it.latitude.toString(), it.longitude.toString()) },
            order.items.map { Item(it.name, it.quantity.toString(), Toppings()) }.toMutableList()
        )).succeeded())
    }

    private val HH_MM = DateTimeFormatter.ofPattern("HH:mm")
}
