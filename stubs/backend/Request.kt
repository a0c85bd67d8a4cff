// Backend stand-in: one received HTTP request, as the endpoint handlers read it.
package backend

import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder

class Request(
    val method: String,
    val path: String,
    val query: Map<String, String>,
    val cookies: Map<String, String>,
    val body: String
) {
    /** The body read as one of the app's request models. */
    fun <T> bodyAs(type: Class<T>): T? = BackendStandIn.GSON.fromJson(body, type)

    companion object {
        fun from(exchange: HttpExchange): Request {
            val uri = exchange.requestURI
            val query = (uri.rawQuery ?: "").split("&").filter { it.isNotEmpty() }.associate {
                val (key, value) = (it.split("=", limit = 2) + "")
                URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
            }
            val cookies = exchange.requestHeaders["Cookie"].orEmpty()
                .flatMap { it.split(";") }
                .mapNotNull { part -> part.trim().split("=", limit = 2).takeIf { it.size == 2 } }
                .associate { it[0] to it[1] }
            val body = exchange.requestBody.use { String(it.readBytes()) }
            return Request(exchange.requestMethod, uri.path.trimStart('/'), query, cookies, body)
        }
    }
}
