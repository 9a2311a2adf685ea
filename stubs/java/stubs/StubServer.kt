package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Stand-in for the app's servers, on 127.0.0.1: the landscape showcase (/api/showcase, and
 * ?version_only=true) and the landscape API (/api/landscape/{shortId}, POST .../like and
 * .../dislike with a token), the weather (/api/weather?location=&request=current|forecast, with the
 * server's time and the digests of the location and its city) and location info
 * (/api/location/{id}). It answers from the data files in its folder, read at each request, and
 * keeps the votes it gets; its clock runs clockOffsetMinutes ahead of this machine's.
 */
class StubServer(private val dataDir: File, port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val votes = HashMap<String, IntArray>()

    @Volatile
    var clockOffsetMinutes = 0

    val origin: String
        get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/api/showcase") { handle(it) { showcase(it) } }
        server.createContext("/api/landscape/") { handle(it) { landscape(it) } }
        server.createContext("/api/weather") { handle(it) { weather(it) } }
        server.createContext("/api/location/") { handle(it) { location(it) } }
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

    private fun location(exchange: HttpExchange): Pair<Int, Any> {
        val file = File(dataDir, "locations/${exchange.requestURI.path.removePrefix("/api/location/")}.json")
        return if (file.isFile) 200 to data("locations/${file.name}") else 404 to "no location"
    }

    private fun weather(exchange: HttpExchange): Pair<Int, Any> {
        val query = exchange.requestURI.query.orEmpty().split("&").associate { it.substringBefore("=") to it.substringAfter("=") }
        val locationId = query["location"] ?: return 400 to "no location"
        val requestId = query["request"] ?: return 400 to "no request"
        if (!File(dataDir, "weather/$locationId.json").isFile) return 404 to "no weather for $locationId"
        val weather = data("weather/$locationId.json")
        val location = data("locations/$locationId.json")
        val cityId = location["cityId"]?.jsonPrimitive?.content
        val now = System.currentTimeMillis() + clockOffsetMinutes * 60_000L
        return 200 to buildJsonObject {
            put("serverTime", formatTime(now))
            put("locationId", locationId)
            put("requestId", requestId)
            put("providerId", query["provider"] ?: location["providers"]!!.jsonObject[requestId]!!.jsonPrimitive.content)
            put("expireAgeSec", weather["expireAgeSec"]!!)
            if (requestId == "current") put("stationId", location["station"]!!.jsonObject["id"]!!)
            put("location", buildJsonObject {
                put("digest", buildJsonObject { put("value", location["digest"]!!) })
                if (cityId != null) put("cityDigest", buildJsonObject { put("value", data("locations/$cityId.json")["digest"]!!) })
            })
            put("weather", JsonObject(weather[requestId]!!.jsonObject + if (requestId == "current") {
                mapOf("observationTime" to JsonPrimitive(formatTime(now - 10 * 60_000L)))
            } else emptyMap()))
        }
    }

    private fun formatTime(millis: Long) =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(millis))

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
