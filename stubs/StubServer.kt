// Stand-in for the app's backend, used by the tests and the start command: an HTTP server on
// 127.0.0.1 serving the REST API under /api/v1/, public files under /storage/ and the two
// Supabase calls (storage upload, insert into vehicles), all computed from StubData.
package stubs

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

class Part(val name: String, val filename: String?, val contentType: String?, val bytes: ByteArray) {
    val text get() = String(bytes, Charsets.UTF_8)
}

class Resp(val code: Int, val type: String, val bytes: ByteArray, val headers: Map<String, String> = emptyMap())

private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
fun json(code: Int, body: Any?) = Resp(code, "application/json", gson.toJson(body).toByteArray())
fun err(code: Int, message: String) = json(code, StubData.obj("message" to message))
fun dec(s: String): String = URLDecoder.decode(s, "UTF-8")

class Req(val method: String, val segs: List<String>, val query: Map<String, String>, val ex: HttpExchange, val body: ByteArray) {
    val params = mutableMapOf<String, String>()
    var user: JsonObject? = null
    val me get() = user!!
    val uid get() = me.i("id")
    fun p(name: String) = params[name]!!
    fun header(name: String): String? = ex.requestHeaders.getFirst(name)
    private val type = header("Content-Type") ?: ""
    /** Multipart or url-encoded form parts, in order; file parts carry a filename. */
    val parts: List<Part> by lazy {
        if (type.startsWith("multipart/")) multipart(body, type.substringAfter("boundary=").trim('"'))
        else if (type.startsWith("application/x-www-form-urlencoded")) String(body).split('&').filter { it.isNotEmpty() }
            .map { Part(dec(it.substringBefore('=')), null, null, dec(it.substringAfter('=', "")).toByteArray()) }
        else emptyList()
    }
    val json: JsonElement? by lazy { if (type.contains("json") && body.isNotEmpty()) JsonParser.parseString(String(body, Charsets.UTF_8)) else null }
    /** A text field from the form or the JSON body; blank counts as missing. */
    fun f(name: String): String? = (parts.firstOrNull { it.name == name && it.filename == null }?.text ?: (json as? JsonObject)?.s(name))?.ifBlank { null }
    fun all(name: String) = parts.filter { it.name == name && it.filename == null }.map { it.text }
    fun files(vararg names: String) = parts.filter { it.filename != null && (names.isEmpty() || it.name in names) }
}

/** A small multipart/form-data parser; ISO-8859-1 keeps every byte as one char. */
fun multipart(body: ByteArray, boundary: String): List<Part> =
    String(body, Charsets.ISO_8859_1).split("--$boundary").drop(1).filter { !it.startsWith("--") }.mapNotNull { chunk ->
        val c = chunk.removePrefix("\r\n")
        val i = c.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: return@mapNotNull null
        val head = c.substring(0, i).lines()
        fun h(name: String) = head.firstOrNull { it.startsWith(name, true) }?.substringAfter(':')?.trim()
        val disp = h("content-disposition") ?: ""
        Part(Regex("""\bname="([^"]*)"""").find(disp)?.groupValues?.get(1) ?: "", Regex("""filename="([^"]*)"""").find(disp)?.groupValues?.get(1),
            h("content-type"), c.substring(i + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
    }

class Route(val method: String, val pattern: List<String>, val auth: Boolean, val handler: (Req) -> Any?)

/** Routes under /api/v1/: "{type}" matches only owner|tenant; "{p}" must be one of the user's properties. */
class Router(val db: StubData) {
    val routes = mutableListOf<Route>()
    fun on(method: String, pattern: String, auth: Boolean = true, handler: (Req) -> Any?) { routes += Route(method, pattern.split('/'), auth, handler) }

    private fun match(r: Route, q: Req): Boolean {
        // A last path parameter may be empty ("concern/getConcerns/" for tenants, who have no owner_uuid).
        val segs = if (q.segs.size == r.pattern.size - 1 && r.pattern.last().startsWith("{")) q.segs + "" else q.segs
        if (r.method != q.method || segs.size != r.pattern.size) return false
        for ((p, s) in r.pattern.zip(segs)) if (if (p.startsWith("{")) p == "{type}" && s != "owner" && s != "tenant" else p != s) return false
        r.pattern.zip(segs).filter { it.first.startsWith("{") }.forEach { (p, s) -> q.params[p.trim('{', '}')] = s }
        return true
    }

    fun dispatch(q: Req): Resp {
        val route = routes.firstOrNull { match(it, q) } ?: return err(404, "Not found.")
        if (route.auth) {
            q.user = db.tokens[q.header("Authorization")?.removePrefix("Bearer ")?.trim()]?.let { db.user(it) } ?: return err(401, "Unauthenticated.")
            if (q.params["p"]?.let { p -> q.me.getAsJsonArray("property_uuids").none { it.asString == p } } == true) return err(404, "Property not found.")
        }
        return when (val out = route.handler(q)) { is Resp -> out; else -> json(200, out) }
    }
}

/** Start with StubServer.start(); state is in db (lock on it to change it while requests run). */
class StubServer private constructor(val db: StubData, private val http: HttpServer) {
    val port: Int get() = http.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port"
    private val router = Router(db).also { registerApi(it, db) }

    fun stop() = http.stop(0)

    private fun handle(ex: HttpExchange) {
        val m = ex.requestMethod
        val resp = try {
            val body = ex.requestBody.readBytes()
            val path = ex.requestURI.rawPath
            val query = (ex.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.associate { dec(it.substringBefore('=')) to dec(it.substringAfter('=', "")) }
            val api = if (path == "/make-concerns") "make-concerns" else path.takeIf { it.startsWith("/api/v1/") }?.removePrefix("/api/v1/")
            synchronized(db) {
                when {
                    api != null -> router.dispatch(Req(m, api.trim('/').split('/').map { dec(it.replace("+", "%2B")) }, query, ex, body))
                    path.startsWith("/storage/v1/object/") && !path.contains("/public/") && m != "GET" -> supabaseUpload(db, ex, dec(path.substringAfter("/object/")), body)
                    // Only a POST to the vehicles table is answered here. Any other table or
                    // method under /rest/v1/ gets 404 "Not found.", whereas Supabase's REST API
                    // also serves reads, updates and deletes on every table it exposes.
                    path == "/rest/v1/vehicles" && m == "POST" -> supabaseInsert(db, ex, body)
                    path.startsWith("/storage/") && m == "GET" -> db.files[dec(path.removePrefix("/storage/"))]?.let { Resp(200, it.contentType, it.bytes) } ?: err(404, "File not found.")
                    else -> err(404, "Not found.")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace(); err(500, e.toString())
        }
        resp.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
        ex.responseHeaders.add("Content-Type", resp.type)
        // One request per connection: a client never reuses a connection the server has already dropped.
        ex.responseHeaders.add("Connection", "close")
        ex.sendResponseHeaders(resp.code, if (resp.bytes.isEmpty()) -1 else resp.bytes.size.toLong())
        if (resp.bytes.isNotEmpty()) ex.responseBody.write(resp.bytes)
        ex.close()
    }

    companion object {
        /** Starts a server on 127.0.0.1 with a fresh copy of the seed; port 0 picks a free port. */
        fun start(port: Int = 0): StubServer {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
            val server = StubServer(StubData.load(), http)
            http.executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }
            http.createContext("/") { server.handle(it) }
            http.start()
            server.db.baseUrl = server.baseUrl
            return server
        }
    }
}

/** Runs the stub server alone: stubs.StubServerKt [port], default 8080. */
fun main(args: Array<String>) = println("Stub server on " + StubServer.start(args.firstOrNull()?.toInt() ?: 8080).baseUrl)
