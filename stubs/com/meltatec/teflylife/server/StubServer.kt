// Stand-in for the app's backend server: a small HTTP server on the JDK's com.sun.net.httpserver
// that answers the paths of data/Api.kt under <url>api/ from in-memory state (StubState). Each area
// registers its paths in its own *Routes.kt file, listed once in AREAS below.
// Alone: main([port]). In-process: StubServer.start() binds a free loopback port; see url.
package com.meltatec.teflylife.server

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

class StubServer private constructor(private val http: HttpServer) {

    private val routes = HashMap<String, (StubCall) -> JsonElement>()

    /** The server's root, e.g. http://127.0.0.1:4711/ (the app's setting teflylife.server.url). */
    val url: String = "http://127.0.0.1:${http.address.port}/"

    val state = StubState(url)

    /**
     * [path] as Api.kt writes it (e.g. "v1/users/show_profile.json"). A query in it narrows the
     * route to requests that carry it: "?kind=pregnancy" a value, "?due_date" a field that is
     * present. Of the routes that match a request, the one with the most conditions answers.
     */
    fun route(method: String, path: String, handler: (StubCall) -> JsonElement) {
        routes["$method /api/$path"] = handler
    }

    private fun handlerOf(key: String, call: StubCall): ((StubCall) -> JsonElement)? {
        fun conditions(route: String) = route.substringAfter('?', "").split('&').filter { it.isNotEmpty() }
        return routes.entries.filter { (route, _) ->
            route.substringBefore('?') == key && conditions(route).all {
                if ('=' in it) call.param(it.substringBefore('=')) == it.substringAfter('=') else call.param(it) != null
            }
        }.maxByOrNull { conditions(it.key).size }?.value
    }

    fun stop() = http.stop(0)

    private fun handle(exchange: HttpExchange) {
        var code = 200
        val body = try {
            val call = StubCall(exchange, state)
            val handler = handlerOf("${exchange.requestMethod} ${exchange.requestURI.path}", call)
                ?: throw StubError(404, 404, "No such path: ${exchange.requestURI.path}")
            synchronized(state) { handler(call) }
        } catch (e: StubError) {
            code = e.httpCode
            JsonObject().apply {
                addProperty("status", e.status)
                addProperty("error_message", e.message)
            }
        }
        send(exchange, code, "application/json; charset=utf-8", Gson().toJson(body).toByteArray())
    }

    private fun serveFile(exchange: HttpExchange) {
        val file = synchronized(state) { state.files[exchange.requestURI.path.substringAfterLast('/')] }
        if (file == null) send(exchange, 404, "text/plain", ByteArray(0))
        else send(exchange, 200, file.contentType, file.bytes)
    }

    private fun send(exchange: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        private val AREAS: List<(StubServer) -> Unit> = listOf(::userRoutes, ::babyRoutes, ::messageRoutes, ::vaccineRoutes, ::pregnancyRoutes, ::homeRoutes, ::timelineRoutes, ::forumRoutes, ::articleRoutes, ::doctorInquiryRoutes, ::familyRoutes, ::audioRoutes, ::linkRoutes)

        /** Starts a server on 127.0.0.1:[port]; 0 picks a free port. Call stop() when done. */
        @JvmStatic
        @JvmOverloads
        fun start(port: Int = 0): StubServer {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
            http.executor = Executors.newCachedThreadPool { Thread(it, "stub-server").apply { isDaemon = true } }
            val server = StubServer(http)
            AREAS.forEach { it(server) }
            http.createContext("/") { server.handle(it) }
            http.createContext("/files/") { server.serveFile(it) }
            http.start()
            return server
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val server = start(args.firstOrNull()?.toInt() ?: 8080)
            println("Stub server at ${server.url} (run the app with -Dteflylife.server.url=${server.url})")
        }
    }
}

/** An error reply: HTTP [httpCode] with the body {"status": status, "error_message": message}. */
class StubError(val httpCode: Int, val status: Int, message: String) : RuntimeException(message)

class StubFile(val name: String, val contentType: String, val bytes: ByteArray)

/** One request: its query, form or multipart fields, uploaded files, JSON body and user token. */
class StubCall(exchange: HttpExchange, private val state: StubState) {
    val query: Map<String, String> = parseForm(exchange.requestURI.rawQuery)
    val fields = HashMap<String, String>()
    val files = HashMap<String, StubFile>()
    /** Every value of each multipart field, in order, for the repeated ones (e.g. "app_uuids[]"). */
    val lists = HashMap<String, MutableList<String>>()
    var json: JsonElement? = null
    val token: String? = exchange.requestHeaders.getFirst("reserved-user-token")

    init {
        val type = exchange.requestHeaders.getFirst("Content-Type") ?: ""
        val body = exchange.requestBody.readBytes()
        when {
            type.startsWith("application/x-www-form-urlencoded") -> fields += parseForm(String(body))
            type.startsWith("multipart/") -> parseMultipart(body, type.substringAfter("boundary=").trim('"'))
            type.startsWith("application/json") -> json = JsonParser.parseString(String(body))
        }
    }

    fun param(name: String): String? = fields[name] ?: query[name]

    fun params(name: String): List<String> = lists[name] ?: listOfNotNull(param(name))

    fun require(name: String): String =
        param(name)?.takeIf { it.isNotEmpty() } ?: throw StubError(400, 1, "Missing $name")

    /** The user whose token the request carries; none or an unknown one is an expired login. */
    fun user(): JsonObject =
        token?.let { state.userOfToken(it) } ?: throw StubError(401, 3, "Login expired, please log in again")

    private fun parseForm(text: String?): Map<String, String> =
        (text ?: "").split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }

    private fun parseMultipart(body: ByteArray, boundary: String) {
        val text = String(body, Charsets.ISO_8859_1)
        val delimiter = "\r\n--$boundary"
        var start = text.indexOf(delimiter.substring(2))
        while (start >= 0) {
            val headersStart = text.indexOf("\r\n", start) + 2
            val end = text.indexOf(delimiter, headersStart)
            if (end < 0) break
            val headersEnd = text.indexOf("\r\n\r\n", headersStart)
            val headers = text.substring(headersStart, headersEnd)
            val bytes = body.copyOfRange(headersEnd + 4, end)
            val name = Regex("\\bname=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: ""
            val fileName = Regex("filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1)
            if (fileName == null) {
                fields[name] = String(bytes, Charsets.UTF_8)
                lists.getOrPut(name) { ArrayList() } += String(bytes, Charsets.UTF_8)
            } else {
                val type = Regex("(?i)content-type: *(\\S+)").find(headers)?.groupValues?.get(1)
                files[name] = StubFile(fileName, type ?: "application/octet-stream", bytes)
            }
            start = end + 2
        }
    }
}

/** {"status": 0, "data": data}, the shape of the app's *Result classes. */
fun ok(data: JsonElement? = null): JsonObject = JsonObject().apply {
    addProperty("status", 0)
    if (data != null) add("data", data)
}
