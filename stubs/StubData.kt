// Stand-in for the app's backend, used by the tests and the start command: the stub server's
// in-memory state (tables of JSON objects loaded from stubs/seed.json, uploaded files, tokens)
// and the joins that turn stored rows into the shapes the app's data classes read.
package stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URLConnection
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import javax.imageio.ImageIO

class StoredFile(val contentType: String, val bytes: ByteArray)

/** All state of the stub server. Lock on this object when changing it from a test while the server runs. */
class StubData(seed: JsonObject) {
    val tables: MutableMap<String, MutableList<JsonObject>> = linkedMapOf()
    /** Public files, keyed by the path after "/storage/". */
    val files: MutableMap<String, StoredFile> = linkedMapOf()
    /** Bearer token -> user id. */
    val tokens: MutableMap<String, Int> = linkedMapOf()
    /** Set by the server; used for absolute file URLs (SOA url, proof full_url). */
    var baseUrl = ""

    init {
        // A table is a list of objects, or of arrays after a first array of column names (null = left out).
        // "defaults" fills keys a row leaves out, per table and "*" for all.
        val defaults = seed.getAsJsonObject("defaults") ?: JsonObject()
        for ((k, v) in seed.entrySet()) if (v.isJsonArray) tables[k] = v.asJsonArray.let { a ->
            if (a.firstOrNull()?.isJsonArray != true) a.map { it.asJsonObject }
            else a.drop(1).map { r -> JsonObject().apply { a[0].asJsonArray.zip(r.asJsonArray).forEach { (c, x) -> if (!x.isJsonNull) add(c.asString, x) } } }
        }.onEach { row ->
            for (d in listOfNotNull(defaults.getAsJsonObject(k), defaults.getAsJsonObject("*"))) for ((dk, dv) in d.entrySet()) if (!row.has(dk)) row.add(dk, dv.deepCopy())
            if (!row.has("updated_at")) row.add("updated_at", row["created_at"])
        }.toMutableList()
        // Each file path the seed names ("pets/mochi.png") is served as a generated PNG or one-page PDF.
        Regex("""[\w-]+/[\w.-]+\.(png|pdf)""").findAll(seed.toString()).forEach { m ->
            files[m.value] = if (m.groupValues[1] == "pdf") StoredFile("application/pdf", pdf(m.value)) else StoredFile("image/png", png(m.value.hashCode()))
        }
    }

    fun table(name: String): MutableList<JsonObject> = tables.getOrPut(name) { mutableListOf() }
    fun one(table: String, key: String, value: String?): JsonObject? =
        if (value == null) null else table(table).firstOrNull { it.s(key) == value }
    fun nextId(table: String): Int = (table(table).maxOfOrNull { it.s("id")?.toIntOrNull() ?: 0 } ?: 0) + 1
    fun insert(table: String, row: JsonObject): JsonObject {
        if (!row.has("id") && !row.has("uuid")) row.addProperty("id", nextId(table))
        table(table).add(row); return row
    }
    fun user(id: Int?): JsonObject? = one("users", "id", id?.toString())
    fun userByEmail(email: String?) = table("users").firstOrNull { it.s("email").equals(email?.trim(), ignoreCase = true) }
    /** Issues a fresh bearer token for a seeded user, as a login does. */
    fun issueToken(email: String): String {
        val t = java.util.UUID.randomUUID().toString().replace("-", "")
        tokens[t] = userByEmail(email)!!.s("id")!!.toInt(); return t
    }
    fun store(dir: String, name: String?, type: String?, bytes: ByteArray): String {
        val path = "$dir/${System.nanoTime()}_${(name ?: "file").replace(Regex("[^A-Za-z0-9._-]"), "_")}"
        files[path] = StoredFile(type ?: URLConnection.guessContentTypeFromName(path) ?: "application/octet-stream", bytes); return path
    }
    fun url(path: String?) = path?.let { "$baseUrl/storage/$it" }

    /** True when the row belongs to the user by owner_uuid or tenant_uuid. */
    fun mine(row: JsonObject, user: JsonObject) =
        (user.s("owner_uuid") != null && row.s("owner_uuid") == user.s("owner_uuid")) ||
            (user.s("tenant_uuid") != null && row.s("tenant_uuid") == user.s("tenant_uuid"))

    /** Joins: "key=table.column:source" puts under key the row of table whose column equals this row's source; a bare key is one of [common]. */
    private val common = mapOf("unit" to "units.uuid:unit_uuid", "owner" to "owners.uuid:owner_uuid", "tenant" to "tenants.uuid:tenant_uuid",
        "bill" to "bills.id:bill_id", "property" to "properties.uuid:property_uuid", "amenity" to "amenities.id:amenity_id")
    private val joins = mapOf(
        "bills" to "unit particular=particulars.id:particular_id", "deeds" to "unit owner", "collections" to "bill unit property",
        "notifications" to "user=users.id:user_id property feature=features.id:feature_id",
        "payment_requests" to "bill unit owner tenant modeofpayment=mode_of_payments.id:mode_of_payment_id",
        "concerns" to "owner unit subcategory=subcategories.id:subcategory_id category=concern_categories.id:category_id",
        "gate_passes" to "deedofSale=deeds.uuid:deed_of_sale_uuid unit property owner requester=users.id:created_by_user_id",
        "visitors" to "unit=units.uuid:unit_Uuid", "property_amenities" to "amenity", "reservations" to "property owner amenity",
        "pets" to "owner tenant bill", "vehicles" to "owner bill", "violations" to "type=violation_types.id:type_id unit owner property bill", "work_permits" to "bill")

    /** A stored row in the shape the app reads: a copy with its related rows joined in. */
    fun view(table: String, row: JsonObject?, me: JsonObject? = null): JsonElement {
        if (row == null) return JsonNull.INSTANCE
        val o = row.deepCopy()
        fun rows(t: String, col: String, v: String?) = arr(table(t).filter { it.s(col) == v })
        joins[table]?.split(' ')?.forEach { j ->
            val (key, t, col, src) = (if ('=' in j) j else j + "=" + common[j]).split('=', '.', ':')
            o.add(key, view(t, one(t, col, row.s(src)), me))
        }
        when (table) {
            "users" -> { o.remove("password"); o.add("cyneria_soas", arr(table("soa").filter { it.s("user_id") == row.s("id") }.map { view("soa", it) })) }
            "units" -> { o.put("unit_uuid", row.s("uuid")); o.put("owner", one("owners", "uuid", row.s("owner_uuid"))?.s("owner")) }
            "properties" -> o.add("qr_codes", rows("qr_codes", "property_uuid", row.s("uuid")))
            "soa" -> o.put("url", url(row.s("path")))
            "soa_proofs" -> o.put("full_url", url(row.s("attachment")))
            "payment_requests" -> o.put("mode_of_payment", one("mode_of_payments", "id", row.s("mode_of_payment_id"))?.s("mode_of_payment"))
            "violations" -> o.add("contests", rows("contests", "violation_id", row.s("id")))
            "gate_passes" -> o.add("gate_pass_particular", arr((row.getAsJsonArray("particulars") ?: JsonArray()).map { p ->
                p.asJsonObject.deepCopy().apply { put("gate_pass_id", row.i("id")); put("inventory", one("inventories", "id", s("inventory_id"))) }
            }))
            "work_permits" -> {
                (o["bill"] as? JsonObject)?.let { it.add("collections", rows("collections", "bill_id", it.s("id"))) }
                one("deeds", "uuid", row.s("deedofsale_uuid"))?.let { d ->
                    o.add("deedofsale", obj("owner" to obj("name" to one("owners", "uuid", d.s("owner_uuid"))?.s("owner")), "unit" to obj("unit" to one("units", "uuid", d.s("unit_uuid"))?.s("unit"))))
                }
            }
            "contests" -> o.add("messages", arr(table("contest_messages").filter { it.s("contest_id") == row.s("id") }.map { m ->
                m.deepCopy().apply { put("is_mine", me != null && m.s("from_user_id") == me.s("id")); put("attachment", url(m.s("attachment"))) }
            }))
        }
        return o
    }

    companion object {
        fun load(): StubData {
            val f = File("stubs/seed.json")
            val text = if (f.isFile) f.readText() else listOf("seed.json", "stubs/seed.json").firstNotNullOf { StubData::class.java.classLoader.getResource(it) }.readText()
            return StubData(JsonParser.parseString(text).asJsonObject)
        }
        fun now(): String = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
        fun arr(items: List<JsonElement>) = JsonArray().apply { items.forEach { add(it) } }
        fun obj(vararg kv: Pair<String, Any?>) = JsonObject().apply { kv.forEach { (k, v) -> put(k, v) } }

        /** A small solid-colour PNG. */
        fun png(seed: Int): ByteArray {
            val img = BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB)
            for (x in 0 until 8) for (y in 0 until 8) img.setRGB(x, y, seed and 0xFFFFFF)
            return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
        }

        /** A valid one-page PDF showing one line of text. */
        fun pdf(text: String): ByteArray {
            val t = text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
            val stream = "BT /F1 14 Tf 30 100 Td ($t) Tj ET"
            val objs = listOf(
                "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 200] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length ${stream.length} >>\nstream\n$stream\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>")
            val sb = StringBuilder("%PDF-1.4\n"); val offsets = mutableListOf<Int>()
            objs.forEachIndexed { i, o -> offsets += sb.length; sb.append("${i + 1} 0 obj\n$o\nendobj\n") }
            val xref = sb.length
            sb.append("xref\n0 ${objs.size + 1}\n0000000000 65535 f \n")
            offsets.forEach { sb.append(String.format("%010d 00000 n \n", it)) }
            sb.append("trailer\n<< /Size ${objs.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
            return sb.toString().toByteArray(Charsets.ISO_8859_1)
        }
    }
}

/** A member as a plain string (numbers as written), or null when missing or JSON null. */
fun JsonObject.s(key: String): String? = get(key)?.takeIf { it.isJsonPrimitive }?.asString
fun JsonObject.i(key: String): Int? = s(key)?.toDoubleOrNull()?.toInt()

fun JsonObject.put(key: String, v: Any?) = when (v) {
    null -> add(key, JsonNull.INSTANCE)
    is JsonElement -> add(key, v)
    is Number -> addProperty(key, v)
    is Boolean -> addProperty(key, v)
    else -> addProperty(key, v.toString())
}
