// Backend stand-in: the checkout's services (placing the order, the check-out offer, each user's
// invoice details).
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.quavebex.dominos.io.models.basket.CreatedOrder
import com.quavebex.dominos.io.models.basket.Invoice
import com.quavebex.dominos.io.models.basket.InvoiceResponse
import com.quavebex.dominos.io.models.basket.UpSellCheckOut
import com.quavebex.dominos.io.models.basket.UpSellCheckOutProduct
import com.quavebex.dominos.io.models.basket.UpSellCheckOutResponse
import java.io.File
import java.util.Locale

/** The checkout's state: the smallest total an order may have, each user's invoice details by e-mail. */
class CheckoutState {
    var minimumTotal = 8.0
    val invoices = mutableMapOf<String, MutableList<Invoice>>()
    private var lastInvoiceId = 0

    fun newInvoiceId(): String = (++lastInvoiceId).toString()
}

object CheckoutEndpoints : Endpoints {

    override val routes: Map<String, Handler> = mapOf(
        "POST basket/checkout" to ::checkout,
        "POST basket/checkout-upsell" to ::upSell,
        "GET invoices" to ::invoices,
        "POST invoices" to ::addInvoice,
        "PUT invoices" to ::editInvoice,
        "DELETE invoices" to ::deleteInvoice
    )

    /**
     * Places the signed-in user's order from the basket as basket/calculate prices it. A total
     * under the minimum is refused; a card payment is declined (the card gateways are billing
     * services this stand-in does not reach), so only cash (the default) places the order. The
     * order becomes the user's active one, at the store of the body's storeId or of the user's
     * first saved address, delivered there or collected as the body's deliveryMethod says.
     */
    private fun checkout(request: Request, state: BackendState): Reply = state.withSession(request) { user ->
        val priced = MenuEndpoints.routes.getValue("POST basket/calculate")(request, state).body as JsonObject
        priced.getAsJsonObject("error")?.let { return@withSession Reply(CreatedOrder().failed(it.get("visible").asString)) }
        val basket = JsonParser.parseString(request.body).asJsonObject
        val total = priced.get("basketTotal").asString.toDouble()
        if (total < state.checkout.minimumTotal) {
            return@withSession Reply(CreatedOrder().failed("The minimum order is ${money(state.checkout.minimumTotal)} €."))
        }
        val payment = basket.get("paymentMethod")?.takeIf { it.isJsonPrimitive }?.asString ?: "CASH"
        if (payment != "CASH") return@withSession Reply(CreatedOrder().failed("Your card payment was declined. Please choose another way to pay."))
        val items = basket.getAsJsonArray("basketProducts").map { line ->
            val product = MenuEndpoints.productOf(line.asJsonObject, menuProducts()) ?: line.asJsonObject.getAsJsonObject("product")
            LandingState.OrderItem(product.get("id").asString, product.get("name")?.asString.orEmpty(),
                line.asJsonObject.get("quantity")?.asString?.toDoubleOrNull()?.toInt() ?: 1)
        }
        val saved = state.landing.addresses[user.email]?.firstOrNull()
        val storeId = basket.get("storeId")?.asString ?: saved?.storeId.orEmpty()
        val deliveryMethod = if (basket.get("deliveryMethod")?.asString == "C") "C" else "D"
        state.landing.orders.filter { it.email == user.email }.forEach { it.active = false }
        state.landing.place(user.email, storeId, items, "${money(total)} €", deliveryMethod,
            saved?.fullAddressName?.takeIf { deliveryMethod == "D" }, "Cash")
        Reply(CreatedOrder().succeeded())
    }

    /** The check-out offers' data file: each offer's coupon, products and texts. */
    var upSellFile = File(System.getProperty("backend.upsells.file", "stubs/backend/checkout-upsells.json"))

    private fun menuProducts(menu: JsonObject = MenuEndpoints.data()): List<JsonElement> =
        menu.getAsJsonArray("categories").flatMap { it.asJsonObject.getAsJsonArray("products") ?: JsonArray() }

    /**
     * Makes one offer per order: none once the basket holds an offer's coupon, else the first offer
     * of the data file that fits the basket: it holds none of the offer's products and, when the
     * offer names a category (whenCategory), a product of it. The offer's products come from the
     * menu, at their default spec's price. With no offer that fits, the reply holds none.
     */
    private fun upSell(request: Request, state: BackendState): Reply {
        val basket = JsonParser.parseString(request.body.ifEmpty { "{}" }).asJsonObject
        val menu = MenuEndpoints.data()
        val products = menuProducts(menu)
        val held = basket.getAsJsonArray("basketProducts")?.mapNotNull { MenuEndpoints.productOf(it.asJsonObject, products)?.get("id")?.asString }.orEmpty()
        val heldCategories = menu.getAsJsonArray("categories").map { it.asJsonObject }
            .filter { category -> category.getAsJsonArray("products")?.any { it.asJsonObject.get("id").asString in held } == true }
            .map { it.get("id").asString }
        val coupons = basket.getAsJsonArray("coupons")?.map { it.asString }.orEmpty()
        val offers = JsonParser.parseString(upSellFile.readText()).asJsonArray.map { it.asJsonObject }
        val offer = offers.takeIf { all -> all.none { it.get("code").asString in coupons } }?.firstOrNull { offer ->
            val ids = offer.getAsJsonArray("productIds").map { it.asString }
            ids.none { it in held } &&
                (offer.get("whenCategory")?.asString?.let { it in heldCategories } ?: true)
        } ?: return Reply(UpSellCheckOutResponse().succeeded())
        val offered = offer.getAsJsonArray("productIds").mapNotNull { id -> products.firstOrNull { it.asJsonObject.get("id").asString == id.asString }?.asJsonObject }
            .map { product ->
                val specId = product.get("defaultSpecId").asString
                val spec = product.getAsJsonArray("specs").map { it.asJsonObject }.first { it.get("id").asString == specId }
                UpSellCheckOutProduct(product.get("name").asString, product.get("description")?.asString, spec.get("price").asString, specId)
            }
        fun text(name: String) = offer.get(name)?.asString
        return Reply(UpSellCheckOutResponse(UpSellCheckOut(text("title"), text("description"), text("buttonAcceptTitle"),
            text("buttonDeclineTitle"), offered, text("quantity"), text("code"), offer.get("isEvery")?.asBoolean == true)).succeeded())
    }

    private fun money(amount: Double) = String.format(Locale.US, "%.2f", amount)

    private fun BackendState.invoicesOf(user: BackendState.User) = checkout.invoices.getOrPut(user.email) { mutableListOf() }

    private fun invoices(request: Request, state: BackendState): Reply = state.withSession(request) { user ->
        Reply(InvoiceResponse(state.invoicesOf(user).toList()).succeeded())
    }

    private fun addInvoice(request: Request, state: BackendState): Reply = state.withSession(request) { user ->
        val invoice = request.bodyAs(Invoice::class.java) ?: Invoice()
        missingField(invoice)?.let { return@withSession Reply(InvoiceResponse().failed(it)) }
        invoice.invoiceId = state.checkout.newInvoiceId()
        state.invoicesOf(user).add(invoice)
        Reply(InvoiceResponse(state.invoicesOf(user).toList()).succeeded())
    }

    private fun editInvoice(request: Request, state: BackendState): Reply = state.withSession(request) { user ->
        val invoice = request.bodyAs(Invoice::class.java) ?: Invoice()
        val list = state.invoicesOf(user)
        val index = list.indexOfFirst { it.invoiceId == invoice.invoiceId }
        if (index < 0) return@withSession Reply(InvoiceResponse().failed("This invoice cannot be found."))
        missingField(invoice)?.let { return@withSession Reply(InvoiceResponse().failed(it)) }
        list[index] = invoice
        Reply(InvoiceResponse(list.toList()).succeeded())
    }

    private fun deleteInvoice(request: Request, state: BackendState): Reply = state.withSession(request) { user ->
        val id = request.bodyAs(Invoice::class.java)?.invoiceId
        val list = state.invoicesOf(user)
        if (!list.removeAll { it.invoiceId == id }) return@withSession Reply(InvoiceResponse().failed("This invoice cannot be found."))
        Reply(InvoiceResponse(list.toList()).succeeded())
    }

    /** Every field of the invoice details is needed. */
    private fun missingField(invoice: Invoice): String? =
        listOf(invoice.companyName, invoice.vat, invoice.taxDept, invoice.profession, invoice.companyAddress)
            .takeIf { fields -> fields.any { it.isNullOrBlank() } }
            ?.let { "Please fill in every invoice field." }
}
