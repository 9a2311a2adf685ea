package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * Stand-in for the app's servers, on 127.0.0.1: the landscape showcase (/api/showcase, and
 * ?version_only=true) and the landscape API (/api/landscape/{shortId}, POST .../like and
 * .../dislike with a token). It answers from the data files in its folder, read at each request,
 * and keeps the votes it gets.
 */
class StubServer(private val dataDir: File, port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val votes = HashMap<String, IntArray>()

    val origin: String
        get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/api/showcase") { handle(it) { showcase(it) } }
        server.createContext("/api/landscape/") { handle(it) { landscape(it) } }
    }

    fun start(): StubServer = apply { server.start() }

    fun stop() = server.stop(0)

    private fun data(name: String): JsonObject = Json.parseToJsonElement(File(dataDir, name).readText()).jsonObject

    private fun showcase(exchange: HttpExchange): Pair<Int, Any> {
        val showcase = data("showcase.json")
        if (exchange.requestURI.query == "version_only=true") {
            return 200 to buildJsonObject { put("versionTimestamp", showcase["versionTimestamp"]!!) }
        }
        return 200 to showcase
    }

    private fun landscape(exchange: HttpExchange): Pair<Int, Any> {
        val parts = exchange.requestURI.path.removePrefix("/api/landscape/").split("/")
        val shortId = parts[0]
        val landscape = data("showcase.json")["groups"]!!.jsonArray.flatMap { it.jsonObject["landscapes"]!!.jsonArray }
            .firstOrNull { it.jsonObject["id"]!!.jsonPrimitive.content == shortId }?.jsonObject
            ?: return 404 to "no landscape $shortId"
        val count = votes.getOrPut(shortId) { intArrayOf(0, 0) }
        if (parts.size > 1) {
            val vote = listOf("like", "dislike").indexOf(parts[1])
            if (exchange.requestMethod != "POST" || vote < 0) return 404 to "no such call"
            if (exchange.requestHeaders.getFirst("Authorization").isNullOrEmpty()) return 401 to "no token"
            count[vote]++
        }
        return 200 to buildJsonObject {
            put("shortId", shortId)
            put("likes", (landscape["likes"]?.jsonPrimitive?.int ?: 0) + count[0])
            put("dislikes", (landscape["dislikes"]?.jsonPrimitive?.int ?: 0) + count[1])
        }
    }

    private fun handle(exchange: HttpExchange, route: (HttpExchange) -> Pair<Int, Any>) {
        val (code, body) = try {
            synchronized(this) { route(exchange) }
        } catch (e: Exception) {
            500 to e.toString()
        }
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", if (body is JsonElement) "application/json" else "text/plain")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        /**
         * Runs the server alone: its data folder (stubs/data) and port (8080).
         */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = StubServer(File(args.getOrElse(0) { "stubs/data" }), args.getOrElse(1) { "8080" }.toInt()).start()
            println("Stand-in server at ${server.origin}")
        }
    }
}
