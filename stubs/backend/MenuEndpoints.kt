// Backend stand-in: the menu of a store for a service type, and the basket pricing, both from the
// menu data file stubs/backend/menu.json.
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.util.Locale
import kotlin.math.roundToInt

/**
 * GET menu?storeId&serviceType answers the data file's menu, less the products whose
 * "serviceTypes" leave that service type out. POST basket/calculate prices the app's basket from
 * the same data: the chosen spec's price, toppings above the product's default quantities at the
 * topping's own price (else the spec's topping price), times the line quantity; combos at their
 * price times quantity; a half-and-half at its dearer half's spec price (the line answers the halves'
 * spec ids); a known coupon takes its percentage off the total. The answer names the
 * checkout's minimum total and, for a signed-in user with a saved address, the swap to carry-out.
 */
object MenuEndpoints : Endpoints {

    /** The data file; tests and the start command run from the project folder. */
    var dataFile = File(System.getProperty("backend.menu.file", "stubs/backend/menu.json"))

    override val routes: Map<String, Handler> = mapOf(
        "GET menu" to ::menu,
        "POST basket/calculate" to ::calculate
    )

    internal fun data(): JsonObject = JsonParser.parseString(dataFile.readText()).asJsonObject

    private fun menu(request: Request, state: BackendState): Reply {
        val storeId = request.query["storeId"]
        val serviceType = request.query["serviceType"]
        if (storeId.isNullOrEmpty()) return failed("Choose a store first.")
        if (serviceType != "D" && serviceType != "C") return failed("Choose delivery or carry-out first.")
        val menu = data()
        menu.remove("coupons")
        menu.getAsJsonArray("categories").forEach { category ->
            val products = category.asJsonObject.getAsJsonArray("products")
            val offered = products.filter { product ->
                product.asJsonObject.getAsJsonArray("serviceTypes")?.any { it.asString == serviceType } ?: true
            }
            category.asJsonObject.add("products", JsonArray().apply { offered.forEach { add(it) } })
        }
        menu.addProperty("isSuccess", true)
        return Reply(menu)
    }

    private fun calculate(request: Request, state: BackendState): Reply {
        val basket = JsonParser.parseString(request.body.ifEmpty { "{}" }).asJsonObject
        val menu = data()
        val products = menu.getAsJsonArray("categories").flatMap { it.asJsonObject.getAsJsonArray("products") ?: JsonArray() }
        val toppings = menu.getAsJsonArray("categories").flatMap { it.asJsonObject.getAsJsonArray("toppings") ?: JsonArray() }
        val combos = menu.getAsJsonObject("combos")?.getAsJsonArray("compos") ?: JsonArray()

        val lines = basket.array("basketProducts").map { element ->
            val line = element.asJsonObject
            val halves = line.array("products").map { half -> halfSpec(products, half.asJsonObject) ?: return failed("Unknown product: ${half.asJsonObject.string("id")}") }
            // A half-and-half costs its dearer half, each half in its chosen spec.
            if (halves.size > 1) return@map halves.maxOf { it.number("price") } * line.quantity() to line
            val productId = line.obj("product")?.string("id")
            val product = productOf(line, products) ?: return failed("Unknown product: ${productId ?: line.string("id")}")
            val specs = product.array("specs").map { it.asJsonObject }
            val spec = specs.firstOrNull { it.string("id") == line.string("id") }
                ?: specs.firstOrNull { it.string("id") == product.string("defaultSpecId") } ?: specs.firstOrNull()
            val defaults = product.array("productToppings").associate { it.asJsonObject.string("id") to it.asJsonObject.number("quantity") }
            val extras = line.array("simpleToppings").sumOf { chosen ->
                val id = chosen.asJsonObject.string("id")
                val extra = chosen.asJsonObject.number("quantity") - (defaults[id] ?: 0.0)
                val topping = toppings.firstOrNull { it.asJsonObject.string("id") == id }?.asJsonObject
                val price = topping?.string("price")?.toDoubleOrNull() ?: spec?.string("toppingPrice")?.toDoubleOrNull() ?: 0.0
                if (extra > 0) price * extra.roundToInt() else 0.0
            }
            val quantity = line.quantity()
            ((spec?.string("price")?.toDoubleOrNull() ?: 0.0) + extras) * quantity to line
        }
        val comboLines = basket.array("comboObjects").map { element ->
            val line = element.asJsonObject
            val combo = combos.firstOrNull { it.asJsonObject.string("id") == line.string("id") }?.asJsonObject
                ?: return failed("Unknown deal: ${line.string("id")}")
            (combo.string("currentPrice")?.toDoubleOrNull() ?: 0.0) * line.quantity()
        }

        val known = menu.array("coupons").map { it.asJsonObject }
        val valid = basket.array("coupons").mapNotNull { code -> known.firstOrNull { it.string("code") == code.asString } }
        val percent = valid.sumOf { it.number("percent") }.coerceAtMost(100.0)
        fun discounted(amount: Double) = amount * (100 - percent) / 100

        val reply = JsonObject()
        reply.add("calculatedBasketProducts", JsonArray().apply {
            lines.forEach { (amount, line) ->
                add(JsonObject().apply {
                    addProperty("id", line.string("id"))
                    if (line.array("products").size() > 1) add("ids", JsonArray().apply { line.array("products").forEach { add(halfSpec(products, it.asJsonObject)?.string("id")) } })
                    addProperty("quantity", line.quantity().toString())
                    addProperty("price", money(discounted(amount)))
                    if (percent > 0) addProperty("old_price", money(amount))
                })
            }
        })
        reply.add("combos", JsonArray().apply {
            comboLines.forEach { amount ->
                add(JsonObject().apply {
                    addProperty("price", money(discounted(amount)))
                    if (percent > 0) addProperty("old_price", money(amount))
                })
            }
        })
        reply.add("validCoupons", JsonArray().apply { valid.forEach { add(JsonObject().apply { addProperty("code", it.string("code")) }) } })
        reply.addProperty("basketTotal", money(discounted(lines.sumOf { it.first } + comboLines.sum())))
        reply.addProperty("minimumTotal", money(state.checkout.minimumTotal))
        swapOffer(request, state, basket)?.let { reply.add("swapDeliveryMethod", it) }
        reply.addProperty("isSuccess", true)
        return Reply(reply)
    }

    /** The menu product a basket line names: by its product's id, else (an up-sell's line) by its spec's id. */
    internal fun productOf(line: JsonObject, products: List<JsonElement>): JsonObject? {
        val productId = line.obj("product")?.string("id")
        return products.map { it.asJsonObject }.firstOrNull { product ->
            if (productId != null) product.string("id") == productId
            else product.array("specs").any { it.asJsonObject.string("id") == line.string("id") }
        }
    }

    /**
     * For a signed-in user with a saved address, and a basket that says how it is had, the other
     * way: collecting it from that address's store (swapEnable: the basket is collected now).
     */
    private fun swapOffer(request: Request, state: BackendState, basket: JsonObject): JsonObject? {
        val method = basket.string("deliveryMethod") ?: return null
        val saved = state.sessionUser(request)?.let { state.landing.addresses[it.email]?.firstOrNull() } ?: return null
        val store = state.landing.stores.firstOrNull { it.id == saved.storeId } ?: return null
        return JsonObject().apply {
            addProperty("storeAddress", store.address)
            addProperty("swapEnable", method == "C")
        }
    }

    /** The spec a half is chosen in (its selectedSpec, else its product's first spec) from the menu data. */
    private fun halfSpec(products: List<JsonElement>, half: JsonObject): JsonObject? {
        val specs = products.firstOrNull { it.asJsonObject.string("id") == half.string("id") }?.asJsonObject?.array("specs")?.map { it.asJsonObject }
        return specs?.firstOrNull { it.string("id") == half.obj("selectedSpec")?.string("id") } ?: specs?.firstOrNull()
    }

    private fun failed(text: String) =
        Reply(JsonObject().apply { add("error", JsonObject().apply { addProperty("visible", text) }) })

    private fun money(amount: Double) = String.format(Locale.US, "%.2f", amount)

    private fun JsonObject.array(name: String): JsonArray = get(name)?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()

    private fun JsonObject.obj(name: String): JsonObject? = get(name)?.takeIf { it.isJsonObject }?.asJsonObject

    private fun JsonObject.string(name: String): String? = get(name)?.takeIf { it.isJsonPrimitive }?.asString

    private fun JsonObject.number(name: String): Double = string(name)?.toDoubleOrNull() ?: 0.0

    /** A line's quantity; the app sends it as a number or a numeric string, 1 when absent. */
    private fun JsonObject.quantity(): Int = string("quantity")?.toDoubleOrNull()?.toInt() ?: 1
}
