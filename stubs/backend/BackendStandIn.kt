// Backend stand-in: a small in-process HTTP server that plays the app's server for tests and the
// start command. Every answer is computed from the request and the in-memory state.
package backend

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import di.API_BASE_URL_PROPERTY
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * The server. Areas add their endpoints as an [Endpoints] object listed in [areas]; each route
 * is "METHOD path" relative to the API root (e.g. "POST auth/sign-in").
 *
 * start() binds 127.0.0.1 on the given port (0 picks a free one) and sets the system property
 * api.base.url, which the app's network module reads, to this server.
 */
class BackendStandIn(val state: BackendState = BackendState()) {

    private val areas: List<Endpoints> = listOf(AuthEndpoints, ProfileEndpoints, LandingEndpoints, MenuEndpoints, CheckoutEndpoints, TrackerEndpoints, LoyaltyEndpoints, AddressesEndpoints, InformationEndpoints)

    private val routes: Map<String, Handler> = areas.flatMap { it.routes.entries }.associate { it.key to it.value }

    private var server: HttpServer? = null

    /** Every request received, oldest first (tests read it while the server adds to it). */
    val received: MutableList<Request> = java.util.concurrent.CopyOnWriteArrayList()

    val baseUrl: String
        get() = "http://127.0.0.1:${server!!.address.port}/"

    fun start(port: Int = 0): BackendStandIn {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/") { handle(it) }
        http.start()
        server = http
        System.setProperty(API_BASE_URL_PROPERTY, baseUrl)
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val request = Request.from(exchange)
        received.add(request)
        val reply = routes["${request.method} ${request.path}"]?.let { handler ->
            synchronized(state) { handler(request, state) }
        } ?: Reply(404, mapOf("error" to mapOf("visible" to "No such service: ${request.method} ${request.path}")))
        val bytes = reply.body as? ByteArray ?: GSON.toJson(reply.body).toByteArray()
        reply.cookies.forEach { (name, value) ->
            exchange.responseHeaders.add("Set-Cookie", "$name=$value; Path=/")
        }
        exchange.responseHeaders.add("Content-Type", reply.contentType)
        exchange.sendResponseHeaders(reply.code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        val GSON = Gson()
    }
}

typealias Handler = (Request, BackendState) -> Reply

/** One area's routes. */
interface Endpoints {
    val routes: Map<String, Handler>
}

/**
 * What the server answers: a JSON body (a model object or a map) and cookies to set; a file's body
 * is its bytes, sent as they are with their content type.
 */
class Reply(val code: Int, val body: Any, val cookies: Map<String, String> = mapOf(), val contentType: String = "application/json; charset=utf-8") {
    constructor(body: Any, cookies: Map<String, String> = mapOf()) : this(200, body, cookies)
}
