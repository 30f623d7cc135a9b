/*
 * Stand-in for the School Events API server, which can't be had here: a small HTTP server on
 * 127.0.0.1 that answers the app's requests (network/SchoolApi.kt) from a JSON data file (events
 * with their blocks, classes, name, env and version), re-read on every request, and from the
 * device tokens it is sent. Media files are served from beside the data file.
 */
package com.school.events.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.OffsetDateTime

class SchoolApiStandIn(private val dataFile: File) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val tokens = mutableSetOf<String>()

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                send(exchange, 500, """{"detail":"${e.javaClass.simpleName}"}""")
            }
        }
        server.start()
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/')
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val limit = query["limit"]?.toInt() ?: 20
        val data = Json.parseToJsonElement(dataFile.readText()).jsonObject
        val events = data["events"]?.jsonArray.orEmpty().map { it.jsonObject }
        when {
            exchange.requestMethod == "POST" && path == "devices/register" -> {
                val body = Json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString())
                synchronized(tokens) { tokens += body.jsonObject.getValue("fcm_token").jsonPrimitive.content }
                send(exchange, 200, """{"ok":true}""")
            }
            path == "health" -> send(exchange, 200, buildJsonObject {
                put("status", "ok")
                put("version", data.text("version"))
            })
            path == "system/info" -> send(exchange, 200, buildJsonObject {
                put("app_name", data.text("app_name"))
                put("app_env", data.text("app_env"))
                put("app_version", data.text("version"))
                put("push_topic", "school_all")
                put("push_credentials_exists", false)
                put("registered_devices", synchronized(tokens) { tokens.size })
            })
            path == "classes/public/top" -> send(exchange, 200, JsonArray(
                data["classes"]?.jsonArray.orEmpty()
                    .sortedByDescending { it.jsonObject["total_points"]?.jsonPrimitive?.int ?: 0 }
                    .take(limit)
            ))
            path == "events" -> {
                val from = query["from"].let { if (it == null || it == "now") Instant.now() else instant(it) }
                send(exchange, 200, JsonArray(
                    events.filter { instant(it.text("datetime_start")) >= from }
                        .sortedBy { instant(it.text("datetime_start")) }
                        .take(limit)
                        .map { event -> JsonObject(event.filterKeys { it in LIST_ITEM_KEYS }) }
                ))
            }
            path.startsWith("events/") -> {
                val id = path.removePrefix("events/")
                val event = events.firstOrNull { it.text("id") == id }
                if (event == null) send(exchange, 404, """{"detail":"Event not found"}""") else send(exchange, 200, event)
            }
            path.startsWith("media/") -> {
                val file = File(dataFile.parentFile, path)
                if (file.isFile) send(exchange, 200, file.readBytes(), "image/png")
                else send(exchange, 404, """{"detail":"Not found"}""")
            }
            else -> send(exchange, 404, """{"detail":"Not found"}""")
        }
    }

    private fun JsonObject.text(key: String): String? = this[key]?.jsonPrimitive?.content

    private fun instant(text: String?): Instant =
        text?.let { runCatching { OffsetDateTime.parse(it).toInstant() }.getOrNull() } ?: Instant.MIN

    private fun send(exchange: HttpExchange, code: Int, body: JsonElement) = send(exchange, code, body.toString())

    private fun send(exchange: HttpExchange, code: Int, body: String) =
        send(exchange, code, body.toByteArray(), "application/json")

    private fun send(exchange: HttpExchange, code: Int, body: ByteArray, type: String) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    override fun close() = server.stop(0)

    private companion object {
        val LIST_ITEM_KEYS = setOf("id", "title", "datetime_start", "location", "banner_image_url")
    }
}
