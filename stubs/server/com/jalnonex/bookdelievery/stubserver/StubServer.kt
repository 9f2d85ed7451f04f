/*
 * Stand-in for the app's REST server, which can't be had here: a small working replacement, not
 * the real server. It serves the Api interface's endpoints on 127.0.0.1 through okhttp3's
 * MockWebServer, keeps its state in memory, seeded from seed.json beside this file, and computes
 * every answer from that state in the envelope that BaseData reads: {status, message, data}.
 * It also serves the placeholder images in images/ that its answers link to.
 */
package com.jalnonex.bookdelievery.stubserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.InputStreamReader
import java.net.InetAddress
import java.net.URLDecoder
import java.util.UUID

class StubServer : Dispatcher() {

    private val seed = InputStreamReader(StubServer::class.java.getResourceAsStream("/seed.json"), Charsets.UTF_8)
            .use { JsonParser().parse(it).asJsonObject }
    private val users = seed.getAsJsonArray("users")
    private val states = seed.getAsJsonArray("states")
    private val cities = seed.getAsJsonArray("cities")
    private val statuses = seed.getAsJsonArray("statuses")
    private val orders = seed.getAsJsonArray("orders")
    private val gallery = seed.getAsJsonArray("gallery")
    private val sessions = HashMap<String, JsonObject>()
    private val tokenEndpoints = listOf("version", "status-update", "share-status-update") +
            statuses.map { it.asJsonObject.get("list").asString }
    private val server = MockWebServer()

    /** The newest app version; an older one that the app sends gets "true" from version. */
    var latestVersion: String = seed.get("latestVersion").asString

    /** Starts on a free port of 127.0.0.1 and gives the base URL to point the app at. */
    fun start(): String {
        server.dispatcher = this
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return server.url("/api/").toString()
    }

    fun stop() {
        server.shutdown()
    }

    override fun dispatch(request: RecordedRequest): MockResponse = synchronized(this) {
        val url = request.requestUrl
        val query = { name: String -> url.queryParameter(name) ?: "" }
        when (val endpoint = url.encodedPath().removePrefix("/api/")) {
            "states" -> ok(idNames(states.objects()))
            "cities" -> ok(idNames(cities.objects().filter { it.get("state_id").asString == query("id") }))
            "status" -> ok(idNames(statuses.objects()))
            "register" -> register(formFields(request.body.readUtf8()))
            "login" -> formFields(request.body.readUtf8()).let { login(it["email"] ?: "", it["password"] ?: "") }
            "grid" -> ok(JsonArray().apply { gallery.forEach { add(absolute(it.asString)) } })
            in tokenEndpoints -> when {
                sessions[request.getHeader("Authorization")?.removePrefix("Bearer ")] == null ->
                    envelope(401, 401, "Unauthorized access. Please log in again.", null)
                endpoint == "version" -> ok(if (isOlder(query("version"), latestVersion)) "true" else "false")
                endpoint == "status-update" -> updateStatus(query("message_id"), query("status_id"))
                endpoint == "share-status-update" -> shareOrders(query("message_id"))
                else -> ordersOf(endpoint)
            }
            else -> image(url.encodedPath()) ?: MockResponse().setResponseCode(404)
        }
    }

    /** The placeholder image of that name in images/ beside this file, or null where there is none. */
    private fun image(path: String): MockResponse? {
        if (!path.startsWith("/images/")) return null
        val bytes = StubServer::class.java.getResourceAsStream(path)?.use { it.readBytes() } ?: return null
        return MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(bytes))
    }

    private fun register(fields: Map<String, String>): MockResponse {
        val required = listOf("name", "email", "password", "city_id", "state_id", "mobile")
        if (required.any { fields[it].isNullOrBlank() }) {
            return refuse("Name, email, password, mobile, state and city are required.")
        }
        if (users.objects().any { it.get("email").asString.equals(fields["email"], ignoreCase = true) }) {
            return refuse("This email is already registered.")
        }
        val user = JsonObject()
        required.forEach { user.addProperty(it, fields[it]) }
        users.add(user)
        return ok(JsonObject().apply { addProperty("name", fields["name"]); addProperty("email", fields["email"]) }, "Registered successfully.")
    }

    private fun login(email: String, password: String): MockResponse {
        val user = users.objects().firstOrNull {
            it.get("email").asString.equals(email, ignoreCase = true) && it.get("password").asString == password
        } ?: return refuse("Invalid email or password.")
        val token = UUID.randomUUID().toString()
        sessions[token] = user
        return ok(JsonObject().apply {
            addProperty("token", token)
            addProperty("name", user.get("name").asString)
            addProperty("email", user.get("email").asString)
        })
    }

    /** The orders whose status belongs to the list named by the endpoint. */
    private fun ordersOf(list: String): MockResponse {
        val status = statusOfList(list)
        val shown = JsonArray()
        orders.objects().filter { it.get("status_id").asInt == status.get("id").asInt }.forEach { order ->
            shown.add(order.deepCopy().apply {
                remove("status_id")
                addProperty("current_status", status.get("name").asString)
                addProperty("bookPath", absolute(order.get("bookPath").asString))
            })
        }
        return ok(shown)
    }

    private fun updateStatus(messageId: String, statusId: String): MockResponse {
        val order = findOrder(messageId) ?: return refuse("No order $messageId.")
        val status = statuses.objects().firstOrNull { it.get("id").asString == statusId } ?: return refuse("No status $statusId.")
        order.add("status_id", status.get("id"))
        return ok("Order status updated.")
    }

    /** Moves the shared orders, "a, b", from the in-progress list to the processed one. */
    private fun shareOrders(messageIds: String): MockResponse {
        val from = statusOfList("in-progress").get("id")
        val to = statusOfList("processed").get("id")
        val shared = messageIds.split(",").mapNotNull { findOrder(it.trim()) }.filter { it.get("status_id") == from }
        if (shared.isEmpty()) {
            return refuse("No new order among $messageIds.")
        }
        shared.forEach { it.add("status_id", to) }
        return ok(shared.size.toString() + " orders moved to processed.")
    }

    private fun statusOfList(list: String): JsonObject = statuses.objects().first { it.get("list").asString == list }

    private fun findOrder(messageId: String): JsonObject? {
        val id = messageId.toDoubleOrNull() ?: return null
        return orders.objects().firstOrNull { it.get("messageId").asDouble == id }
    }

    private fun isOlder(version: String, latest: String): Boolean {
        val mine = version.split(".").map { it.trim().toIntOrNull() ?: 0 }
        val newest = latest.split(".").map { it.trim().toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(mine.size, newest.size)) {
            val difference = mine.getOrElse(i) { 0 } - newest.getOrElse(i) { 0 }
            if (difference != 0) return difference < 0
        }
        return false
    }

    private fun idNames(items: List<JsonObject>): JsonArray {
        val list = JsonArray()
        items.forEach { list.add(JsonObject().apply { add("id", it.get("id")); add("name", it.get("name")) }) }
        return list
    }

    private fun formFields(body: String): Map<String, String> {
        return body.split("&").filter { it.contains("=") }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
    }

    private fun absolute(path: String): String = server.url("/" + path).toString()

    private fun JsonArray.objects(): List<JsonObject> = map { it.asJsonObject }

    private fun ok(data: Any, message: String = "Success"): MockResponse {
        val json = if (data is JsonElement) data else Gson().toJsonTree(data)
        return envelope(200, 1, message, json)
    }

    private fun refuse(message: String): MockResponse = envelope(200, 4, message, null)

    private fun envelope(httpCode: Int, status: Int, message: String, data: JsonElement?): MockResponse {
        val body = JsonObject()
        body.addProperty("status", status)
        body.addProperty("message", message)
        body.add("data", data)
        return MockResponse().setResponseCode(httpCode).setHeader("Content-Type", "application/json").setBody(body.toString())
    }
}
