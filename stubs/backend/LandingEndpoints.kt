// Backend stand-in: the landing endpoints (banners, stores, their time slots and messages, the signed-in
// user's saved addresses, last orders and reorder, coupons and active order). Stores and banners
// come from the plain data files beside this one; the rest is the state's.
package backend

import com.quavebex.dominos.io.models._base.BaseResponse
import com.quavebex.dominos.io.models.address.MyAddress
import com.quavebex.dominos.io.models.address.MyAddressesResponse
import com.quavebex.dominos.io.models.address.stores.Schedule
import com.quavebex.dominos.io.models.address.stores.Store
import com.quavebex.dominos.io.models.address.stores.StoreTime
import com.quavebex.dominos.io.models.address.stores.StoresResponse
import com.quavebex.dominos.io.models.address.stores.StoresTimeResponse
import com.quavebex.dominos.io.models.banners.Banner
import com.quavebex.dominos.io.models.banners.BannerLink
import com.quavebex.dominos.io.models.banners.BannersResponse
import com.quavebex.dominos.io.models.history.HistoryOrder
import com.quavebex.dominos.io.models.history.HistoryResponse
import com.quavebex.dominos.io.models.history.ReorderItem
import com.quavebex.dominos.io.models.history.ReorderRequest
import com.quavebex.dominos.io.models.history.ReorderResponse
import com.quavebex.dominos.io.models.profile.Coupon
import com.quavebex.dominos.io.models.profile.ProfileAddress
import com.quavebex.dominos.io.models.profile.ProfileCouponResponse
import java.io.File
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * The landing's state: the stores and banners of the data files, and per user (by e-mail) the
 * saved addresses, placed orders and coupons. [clock] is the stores' time of day.
 */
class LandingState {
    class StoreEntry(val id: String, val name: String, val address: String, val latitude: Double, val longitude: Double, val opens: LocalTime, val closes: LocalTime)

    /** [details]: the address as the profile saved it (absent for one seeded by its name only). */
    class SavedAddress(val id: String, val storeId: String, val fullAddressName: String, var details: ProfileAddress? = null)

    class OrderItem(val code: String, val name: String, val quantity: Int)

    /**
     * An order as placed: active while it is the user's tracked order (see TrackerEndpoints), with
     * its delivery method ("D" delivery, "C" carry-out), the address delivered to, the payment
     * method and the moment it was placed.
     */
    class PlacedOrder(
        val id: Int, val email: String, val storeId: String, val date: String, val items: List<OrderItem>, val total: String, var active: Boolean = false,
        val deliveryMethod: String = "D", val address: String? = null, val paymentMethod: String = "Cash", val placedAt: Instant = Instant.now()
    )

    var clock: () -> LocalTime = { LocalTime.now() }
    /** The moment orders are placed and tracked at. */
    var now: () -> Instant = { Instant.now() }
    val stores: List<StoreEntry> = dataLines("landing-stores.tsv").map {
        val hours = it[5].split("-").map(LocalTime::parse)
        StoreEntry(it[0], it[1], it[2], it[3].toDouble(), it[4].toDouble(), hours[0], hours[1])
    }
    val banners: List<Banner> = dataLines("landing-banners.tsv").map {
        val link = it.getOrNull(2)?.takeIf(String::isNotEmpty)?.let { type -> BannerLink(BannerLink.ItemType.valueOf(type), it[3], isSet = true) }
        Banner(it.getOrNull(1)?.takeIf(String::isNotEmpty), link ?: BannerLink(), it[0])
    }
    val addresses = mutableMapOf<String, MutableList<SavedAddress>>()
    val orders = mutableListOf<PlacedOrder>()
    val coupons = mutableMapOf<String, MutableList<String>>()
    /** Products taken off the menu: a reorder leaves them out. */
    val retiredProducts = mutableSetOf<String>()

    fun store(id: String?) = stores.firstOrNull { it.id == id }

    /** Records an order placed now, as checkout does: the user's tracked order from then on. */
    fun place(email: String, storeId: String, items: List<OrderItem>, total: String, deliveryMethod: String, address: String?, paymentMethod: String): PlacedOrder {
        val placedAt = now()
        val date = placedAt.atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))
        return PlacedOrder((orders.maxOfOrNull { it.id } ?: 0) + 1, email, storeId, date, items, total, true, deliveryMethod, address, paymentMethod, placedAt)
            .also { orders.add(it) }
    }

    private fun dataLines(name: String): List<List<String>> =
        File(System.getProperty("user.dir"), "stubs/backend/$name").readLines()
            .filter { it.isNotBlank() && !it.startsWith("#") }
            .map { it.split("\t") }
}

object LandingEndpoints : Endpoints {

    override val routes: Map<String, Handler> = mapOf(
        "GET banners" to ::banners,
        "GET stores" to ::stores,
        "GET stores/times/carry-out" to ::storeTimes,
        "GET stores/times/delivery" to ::storeTimes,
        "GET addresses" to ::addresses,
        "GET orders/history" to ::lastOrders,
        "POST orders/reorder" to ::reorder,
        "GET orders/active" to ::activeOrder,
        "GET profile/coupons" to ::coupons
    ) + LandingState().stores.associate { "GET stores/${it.id}/messages" to ::storeMessages }

    /** Slots are a quarter of an hour apart; a slot is offered up to the closing time. */
    private const val SLOT_MINUTES = 15L
    private const val SLOTS = 8
    private val HH_MM = DateTimeFormatter.ofPattern("HH:mm")

    private fun banners(request: Request, state: BackendState): Reply =
        Reply(BannersResponse(state.landing.banners).succeeded())

    private fun stores(request: Request, state: BackendState): Reply {
        // A store's id picks that store; any other value (the store locator's) lists them all.
        val wanted = state.landing.store(request.query["storeId"])
        val stores = (wanted?.let(::listOf) ?: state.landing.stores).map {
            val hours = listOf("${it.opens.format(HH_MM)}-${it.closes.format(HH_MM)}")
            Store(it.id, it.name, it.address, it.latitude, it.longitude, schedule = Schedule(hours, hours))
        }
        return Reply(StoresResponse(stores).succeeded())
    }

    /** A store's message to its customers (the menu shows it): these stores have none. */
    private fun storeMessages(request: Request, state: BackendState): Reply = Reply(BaseResponse().succeeded())

    /**
     * The store's slots from now: "NOW" first while the store is open, then every quarter of an
     * hour until it closes. A closed store offers its first slots from the opening time, with a
     * notice saying so.
     */
    private fun storeTimes(request: Request, state: BackendState): Reply {
        val store = state.landing.store(request.query["storeId"])
            ?: return Reply(StoresTimeResponse().failed("This store does not take orders."))
        val now = state.landing.clock()
        val open = !now.isBefore(store.opens) && now.isBefore(store.closes)
        val slots = mutableListOf<StoreTime>()
        if (open) slots.add(StoreTime("now", "NOW"))
        var next = quarter(if (open) now.plusMinutes(SLOT_MINUTES * 2) else store.opens)
        while (slots.size < SLOTS && next.isBefore(store.closes)) {
            slots.add(StoreTime(next.format(HH_MM), next.format(HH_MM)))
            next = next.plusMinutes(SLOT_MINUTES)
        }
        val attention = if (open) null else "The store is closed now. It takes orders from ${store.opens.format(HH_MM)}."
        return Reply(StoresTimeResponse(slots, attention).succeeded())
    }

    /** The time rounded up to the next quarter of an hour. */
    private fun quarter(time: LocalTime): LocalTime {
        val exact = time.withSecond(0).withNano(0)
        val minutes = if (exact == time) exact.minute.toLong() else exact.minute + 1L
        return exact.withMinute(0).plusMinutes((minutes + SLOT_MINUTES - 1) / SLOT_MINUTES * SLOT_MINUTES)
    }

    private fun addresses(request: Request, state: BackendState): Reply = state.withSession(request) { user ->
        val saved = state.landing.addresses[user.email].orEmpty().map { MyAddress(it.id, it.storeId, it.fullAddressName, phone = it.details?.phone, countryCode = it.details?.countryCode) }
        Reply(MyAddressesResponse(saved.toMutableList()).succeeded())
    }

    /** The user's orders, the newest first. */
    private fun lastOrders(request: Request, state: BackendState): Reply = state.withSession(request) { user ->
        val orders = state.landing.orders.filter { it.email == user.email }.sortedByDescending { it.id }.map { order ->
            HistoryOrder(order.id, order.date, order.items.joinToString(", ") { "${it.quantity} × ${it.name}" }, order.total)
        }
        Reply(HistoryResponse(orders).succeeded())
    }

    /**
     * The order's items that are still on the menu. When some are not, the reply's warning names
     * them; when none are, the reorder fails.
     */
    private fun reorder(request: Request, state: BackendState): Reply = state.withSession(request) { user ->
        val body = request.bodyAs(ReorderRequest::class.java)
        val order = state.landing.orders.firstOrNull { it.email == user.email && it.id.toString() == body?.orderId }
            ?: return@withSession Reply(ReorderResponse().failed("This order cannot be found."))
        val (kept, retired) = order.items.partition { it.code !in state.landing.retiredProducts }
        if (kept.isEmpty()) return@withSession Reply(ReorderResponse().failed("None of this order's items is on the menu now."))
        Reply(ReorderResponse(order.id, kept.map { ReorderItem(it.code, it.name, it.quantity) }).succeeded().apply {
            if (retired.isNotEmpty()) warning = com.quavebex.dominos.io.models._base.ResponseMessage(retired.joinToString(", ") { it.name })
        })
    }

    private fun activeOrder(request: Request, state: BackendState): Reply = state.withSession(request) { user ->
        if (state.landing.orders.any { it.email == user.email && TrackerEndpoints.status(it, state.landing.now()) in TrackerEndpoints.ON_ITS_WAY }) Reply(BaseResponse().succeeded())
        else Reply(BaseResponse().failed("You have no order on its way.").apply { noOrder = true })
    }

    private fun coupons(request: Request, state: BackendState): Reply = state.withSession(request) { user ->
        Reply(ProfileCouponResponse(state.landing.coupons[user.email].orEmpty().map { Coupon(it) }).succeeded())
    }
}
