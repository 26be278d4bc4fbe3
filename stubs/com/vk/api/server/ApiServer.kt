package com.vk.api.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/**
 * Stands in for the API server that the app talks to (not to be had): an HTTP server on 127.0.0.1 that
 * answers API methods, POST or GET `/method/<name>` with form or query parameters, over an in-memory store
 * filled by what the clients send. An answer is `{"response": ...}`, a failure `{"error": {"error_code",
 * "error_msg"}}`; the access_token names the user (its number; 0 when missing).
 *
 * Each area keeps its methods in a file of its own: [register] maps a method name to its handler. The methods
 * of the feed and data area are in FeedMethods. For a method with no handler, the server loads, once, the class
 * `com.vk.api.server.<Namespace>Methods` (e.g. MessagesMethods for messages.*), whose static initialisation (a
 * Kotlin `object` with an `init` block) registers its handlers, and asks again. Other paths (an upload server, a
 * long poll) are added with [http]`().createContext(...)`.
 */
object ApiServer {

    /** One call of a method: its name, parameters and user. */
    class Call(val method: String, val params: Map<String, String>, val userId: Int) {
        fun string(name: String): String = params[name] ?: throw Error(100, "One of the parameters specified was missing or invalid: $name is undefined")

        fun optString(name: String): String? = params[name]

        fun int(name: String): Int = string(name).toIntOrNull() ?: throw Error(100, "One of the parameters specified was missing or invalid: $name not integer")

        fun optInt(name: String): Int? = params[name]?.toIntOrNull()
    }

    /** An API error that a handler raises: it answers as `{"error": ...}`. */
    class Error(val code: Int, message: String) : RuntimeException(message)

    /** An answer of an execute.* method whose inner calls failed in part: the response and the errors beside it. */
    class ExecuteResult(val response: Any, val errors: JSONArray)

    fun interface Method {
        /** The value of "response": a JSONObject, JSONArray, number, string or boolean; or an ExecuteResult. */
        fun call(call: Call): Any
    }

    private val methods = ConcurrentHashMap<String, Method>()
    private val loadedNamespaces = ConcurrentHashMap.newKeySet<String>()
    private var server: HttpServer? = null

    fun register(name: String, method: Method) {
        methods[name] = method
    }

    /** Starts the server on a free port of 127.0.0.1, once; gives its base URL, e.g. http://127.0.0.1:39211. */
    @JvmStatic
    @Synchronized
    fun start(): String {
        server?.let { return host(it) }
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        http.executor = Executors.newCachedThreadPool { r -> Thread(r, "api-server").apply { isDaemon = true } }
        http.createContext("/method/") { exchange -> answer(exchange, handle(exchange)) }
        server = http
        FeedMethods.install(http)
        http.start()
        return host(http)
    }

    /** The running server, to add paths to; starts it if needed. */
    @JvmStatic
    fun http(): HttpServer {
        start()
        return server!!
    }

    @JvmStatic
    fun host(): String = start()

    private fun host(http: HttpServer) = "http://127.0.0.1:" + http.address.port

    private fun handle(exchange: HttpExchange): JSONObject {
        val name = exchange.requestURI.path.removePrefix("/method/")
        val params = params(exchange)
        val method = methods[name] ?: loadNamespace(name)
        return try {
            if (method == null) throw Error(3, "Unknown method passed")
            // Any token that is not a number, or none, gives user 0; the real API checks the token
            // and refuses a missing or unknown one with error 5.
            val userId = params["access_token"]?.toIntOrNull() ?: 0
            val result = method.call(Call(name, params, userId))
            if (result is ExecuteResult) JSONObject().put("response", result.response).put("execute_errors", result.errors)
            else JSONObject().put("response", result)
        } catch (e: Error) {
            error(e.code, e.message ?: "")
        }
    }

    /** A call that comes while another thread loads its namespace waits until that one has registered the methods. */
    private fun loadNamespace(name: String): Method? = synchronized(loadedNamespaces) {
        val namespace = name.substringBefore('.')
        if (loadedNamespaces.add(namespace)) {
            try {
                Class.forName(ApiServer::class.java.`package`!!.name + "." + namespace.replaceFirstChar { it.uppercase() } + "Methods",
                    true, ApiServer::class.java.classLoader)
            } catch (e: ClassNotFoundException) {
                // no area serves this namespace
            }
        }
        methods[name]
    }

    /**
     * The real API's error also lists the request's parameters as request_params, which this one
     * leaves out.
     */
    fun error(code: Int, message: String): JSONObject =
        JSONObject().put("error", JSONObject().put("error_code", code).put("error_msg", message))

    /** The query and (for a POST) form parameters of an exchange. */
    @JvmStatic
    fun params(exchange: HttpExchange): Map<String, String> {
        val params = LinkedHashMap<String, String>()
        decode(exchange.requestURI.rawQuery, params)
        if (exchange.requestMethod == "POST") {
            decode(String(exchange.requestBody.readBytes(), Charsets.UTF_8), params)
        }
        return params
    }

    private fun decode(encoded: String?, into: MutableMap<String, String>) {
        if (encoded.isNullOrEmpty()) return
        for (pair in encoded.split('&')) {
            if (pair.isEmpty()) continue
            val key = URLDecoder.decode(pair.substringBefore('='), "UTF-8")
            into[key] = URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
        }
    }

    /** Writes a JSON answer (status 200). */
    @JvmStatic
    fun answer(exchange: HttpExchange, json: Any) {
        val body = json.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

}
