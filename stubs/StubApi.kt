// Stand-in for the app's backend, used by the tests and the start command: the endpoint handlers
// (paths relative to /api/v1/, as in shared/notes/api-inventory.md) and the two Supabase calls.
// Every answer is computed from StubData; what the app posts is stored there.
package stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import stubs.StubData.Companion.arr
import stubs.StubData.Companion.now
import stubs.StubData.Companion.obj
import java.time.LocalDate

fun registerApi(r: Router, db: StubData) {
    // Rows in the path's property; "mine" also belong to the token's user.
    fun Req.rows(t: String, keep: (JsonObject) -> Boolean = { true }) = db.table(t).filter { it.s("property_uuid") == p("p") && keep(it) }
    fun Req.mine(t: String, keep: (JsonObject) -> Boolean = { true }) = rows(t) { db.mine(it, me) && keep(it) }
    fun Req.list(t: String, keep: (JsonObject) -> Boolean = { true }) = arr(mine(t, keep).map { db.view(t, it, me) })
    fun Req.find(t: String, key: String, v: String?) = mine(t) { it.s(key) == v }.firstOrNull()
    fun Req.new(t: String, vararg kv: Pair<String, Any?>) = db.insert(t, obj("property_uuid" to params["p"], "owner_uuid" to me.s("owner_uuid"),
        "tenant_uuid" to me.s("tenant_uuid"), "user_id" to uid, "created_at" to now(), "updated_at" to now(), *kv))
    fun Req.save(dir: String, part: Part?) = part?.let { db.store(dir, it.filename, it.contentType, it.bytes) }
    // Posted fields (JSON members, text parts, file parts as stored paths); who and where come from token and path.
    fun Req.posted(dir: String) = ((json as? JsonObject)?.deepCopy() ?: JsonObject()).also { o ->
        parts.filter { !it.name.endsWith("]") }.forEach { o.put(it.name, if (it.filename != null) save(dir, it) else it.text) }
    }.entrySet().filter { it.key !in setOf("owner_uuid", "tenant_uuid", "property_uuid", "user_id") }.map { it.key to it.value }.toTypedArray()
    fun Req.unit(uuid: String? = null) = mine("units") { uuid == null || it.s("uuid") == uuid }.firstOrNull()
    // A registration fee bill: the posted "amount", else the policy's fee.
    fun Req.bill(fee: String, particular: Int, unit: JsonObject?) = new("bills", "bill" to (f("amount")?.toDoubleOrNull()
        ?: db.one("policies", "property_uuid", p("p"))?.s(fee)?.toDoubleOrNull() ?: 0.0), "bill_no" to db.table("bills").maxOf { it.i("bill_no")!! } + 1,
        "start" to LocalDate.now(), "end" to LocalDate.now(), "due_date" to LocalDate.now().plusDays(15), "penalty" to 0, "status" to "unpaid",
        "particular_id" to particular, "unit_uuid" to unit?.s("uuid"), "initial_payment" to 0, "is_posted" to 1).i("id")
    fun Req.created(t: String, row: JsonObject) = json(201, db.view(t, row, me))
    fun props(u: JsonObject) = u.getAsJsonArray("property_uuids").map { it.asString }
    // Routes under {type}/{p}/ (type = owner|tenant, p = the property uuid).
    fun get(path: String, h: (Req) -> Any?) = r.on("GET", "{type}/{p}/$path", handler = h)
    fun post(path: String, h: (Req) -> Any?) = r.on("POST", "{type}/{p}/$path", handler = h)
    fun put(path: String, h: (Req) -> Any?) = r.on("PUT", "{type}/{p}/$path", handler = h)

    // --- Auth and user
    r.on("POST", "login", auth = false) { q ->
        val u = db.userByEmail(q.f("email"))
        if (u == null || u.s("password") != q.f("password")) return@on obj("success" to false, "message" to "Invalid email or password.", "data" to null)
        q.f("fcm_token")?.let { t -> (u.getAsJsonArray("fcm_tokens") ?: JsonArray().also { u.add("fcm_tokens", it) }).add(t) }
        obj("success" to true, "message" to "Login successful.", "data" to (db.view("users", u) as JsonObject).apply { put("token", db.issueToken(u.s("email")!!)) })
    }
    r.on("POST", "forget-password", auth = false) { q ->
        val email = q.f("email") ?: return@on err(422, "The email field is required.")
        if (db.userByEmail(email) == null) return@on err(404, "We can't find a user with that email address.")
        db.insert("password_resets", obj("email" to email, "created_at" to now()))
        obj("message" to "We have emailed your password reset link.")
    }
    fun Req.userView() = (db.view("users", me) as JsonObject).apply { put("token", header("Authorization")!!.removePrefix("Bearer ").trim()) }
    r.on("GET", "info") { it.userView() }
    r.on("PUT", "update") { q ->
        listOf("name", "email", "mobile_number", "username", "is_info_confirmed").forEach { k -> q.f(k)?.let { q.me.put(k, it) } }
        q.userView()
    }

    // --- Properties, features, bulletins, notifications
    r.on("GET", "propertiesV2") { q -> arr(db.table("properties").filter { it.s("uuid") in props(q.me) }.map { db.view("properties", it) }) }
    r.on("GET", "propertiesInfo") { q ->
        val uuid = q.query["property_uuid"]
        if (uuid in props(q.me)) db.view("properties", db.one("properties", "uuid", uuid)) else err(404, "Property not found.")
    }
    // The financial dashboard (owner/{p}/financialV2) is an owner's feature.
    get("features") { q -> arr(db.table("features").filter { q.p("type") == "owner" || it.s("feature") != "dashboard" }) }
    r.on("GET", "owner/{p}/bulletinsV2") { q -> arr(q.rows("bulletins") { it.s("is_approved") == "1" }) }
    fun Req.notes() = rows("notifications") { it.i("user_id") == uid }
    get("notification") { q -> arr(q.notes().map { db.view("notifications", it) }) }
    put("notification/{id}") { q ->
        val n = q.notes().firstOrNull { it.s("id") == q.p("id") } ?: return@put err(404, "Notification not found.")
        n.put("is_seen_flag", 1); n.put("updated_at", now()); db.view("notifications", n)
    }

    // --- Units and deeds of sale
    get("unitsV2") { q -> q.list("units") }
    post("deed-of-sales/update/{uuid}") { q ->
        val deed = q.find("deeds", "uuid", q.p("uuid")) ?: return@post err(404, "Deed of sale not found.")
        listOf("price", "status", "turnover_at", "acceptance_at", "remarks").forEach { k -> q.f(k)?.let { deed.put(k, it.toDoubleOrNull() ?: it) } }
        db.one("units", "uuid", deed.s("unit_uuid"))?.let { u -> listOf("size", "occupancy").forEach { k -> q.f(k)?.let { u.put(k, it.toDoubleOrNull()) } } }
        q.files().forEach { deed.put(it.name, q.save("deeds", it)) } // contract, title, tax_declaration, deed_of_sales, ...
        deed.put("updated_at", now()); deed
    }
    get("deed-of-sales/{owner}") { q -> q.list("deeds") { it.s("owner_uuid") == q.p("owner") && q.query["unit_uuid"].let { u -> u.isNullOrBlank() || it.s("unit_uuid") == u } } }

    // --- Bills, SOA, payments, collections, financial stats
    get("billsV2") { q -> q.list("bills") }
    fun Req.soas() = rows("soa") { it.i("user_id") == uid }
    get("soa") { q -> arr(q.soas().map { db.view("soa", it) }) }
    get("soa/proof-of-payment/{id}") { q ->
        if (q.soas().none { it.s("id") == q.p("id") }) return@get err(404, "Statement of account not found.")
        db.table("soa_proofs").lastOrNull { it.s("soa_id") == q.p("id") }?.let { db.view("soa_proofs", it) } ?: err(404, "No proof of payment yet.")
    }
    post("soa/proof-of-payment") { q ->
        val soa = q.soas().firstOrNull { it.s("id") == q.f("soa_id") } ?: return@post err(404, "Statement of account not found.")
        val file = q.files().firstOrNull() ?: return@post err(422, "The attachment field is required.")
        db.view("soa_proofs", q.new("soa_proofs", "soa_id" to soa.i("id"), "remarks" to "", "attachment" to q.save("soa", file), "is_approved" to false))
    }
    r.on("GET", "mode-of-payment") { arr(db.table("mode_of_payments").filter { it.s("is_active_flag") == "1" }) }
    r.on("POST", "owner/{p}/payment-requestsV2/process") { q ->
        val mode = db.one("mode_of_payments", "id", q.f("mode_of_payment_id")) ?: return@on err(422, "The selected mode of payment is invalid.")
        val bills = q.all("bills[]").ifEmpty { return@on err(422, "Select at least one bill.") }
            .map { no -> q.find("bills", "bill_no", no.trim())?.takeIf { it.s("status") in setOf("unpaid", "incorrect") } ?: return@on err(422, "Bill $no cannot be paid.") }
        val proofs = q.files("proof_of_payment[]").ifEmpty { return@on err(422, "Attach at least one proof of payment.") }.map { JsonPrimitive(q.save("payments", it)) }
        val batch = "PR-%04d".format(db.nextId("payment_requests"))
        val made = bills.map { b ->
            b.put("status", "processing")
            q.new("payment_requests", *q.posted("payments"), "owner_uuid" to b.s("owner_uuid"), "tenant_uuid" to b.s("tenant_uuid"), "unit_uuid" to b.s("unit_uuid"),
                "bill_id" to b.i("id"), "bill_nos" to b.s("bill_no"), "amount" to b.i("bill"), "proof_of_payment" to arr(proofs).toString(), "batch_no" to batch,
                "status" to "pending", "mode_of_payment_id" to mode.i("id"))
        }
        obj("batchNo" to batch, "mode_of_payment_id" to mode.s("id"), "updatedCount" to made.size, "paymentRequests" to arr(made.map { db.view("payment_requests", it) }))
    }
    get("payment-requestsV2") { q -> q.list("payment_requests") }
    get("collections") { q -> q.list("collections") }
    r.on("GET", "owner/{p}/financialV2") { q ->
        val range = (q.query["startDate"] ?: "0")..(q.query["endDate"] ?: "9")
        val inRange = { o: JsonObject -> o.s("created_at")!!.take(10) in range }
        fun sum(rows: List<JsonObject>, col: String) = rows.sumOf { it.s(col)!!.toDouble() }
        val revenues = q.rows("revenues", inRange); val expenses = q.rows("expenses", inRange); val collections = q.mine("collections", inRange)
        val units = q.mine("units"); val rev = sum(revenues, "amount"); val exp = sum(expenses, "amount"); val collected = sum(collections, "collection")
        val gross = sum(units, "rent"); val vacancy = sum(units.filter { it.s("status_id") == "1" }, "rent")
        val amounts = mapOf("gross" to gross, "less_vacancy" to vacancy, "effective_gross_rent" to gross - vacancy, "billed_rent" to sum(q.mine("bills", inRange), "bill"),
            "collected_rent" to collected, "actual_revenue_collected" to rev)
        fun m(v: Double) = "%.2f".format(v)
        obj("revenues" to arr(revenues), "expenses" to arr(expenses), "total_expenses" to m(exp), "net_collection" to m(rev + collected - exp),
            "gross_collections" to m(rev + collected), "propertyCollectionsCount" to collections.size, "potential_gross_rent" to gross).apply {
            amounts.forEach { (k, v) -> if (k != "gross") put(k, v); put("estimated_yearly_$k", m(v * 12)) }
        }
    }

    // --- Concerns and service requests
    r.on("GET", "concernCategory") { arr(db.table("concern_categories")) }
    r.on("GET", "concernSubcategory") { arr(db.table("subcategories")) }
    get("concern/getConcerns/{owner}") { q -> q.list("concerns") }
    put("concern/acknowledge/{id}") { q ->
        val c = q.find("concerns", "id", q.p("id")) ?: return@put err(404, "Concern not found.")
        c.put("acknowledge_flag", q.f("acknowledge_flag") ?: "1"); c.put("remarks", q.f("remarks") ?: ""); c.put("updated_at", now())
        db.view("concerns", c)
    }
    fun Req.concern(vararg kv: Pair<String, Any?>): Any {
        val c = obj(*kv)
        if (unit(c.s("unit_uuid") ?: "") == null) return err(422, "The selected unit is invalid.")
        if (c.s("subject").isNullOrBlank() || c.s("concern").isNullOrBlank()) return err(422, "The subject and concern fields are required.")
        val id = db.nextId("concerns")
        return new("concerns", "category_id" to db.table("concern_categories").first { it.s("category") == "maintenance" }.i("id"), *kv, "id" to id,
            "status" to "pending", "reference_no" to "CN-%04d".format(id), "remarks" to "", "acknowledge_flag" to "0", "rating" to 0, "is_warranty" to 0,
            "is_deduct_to_remittance_flag" to 0)
    }
    post("concern/createConcerns") { q -> q.concern(*q.posted("concerns")).let { if (it is JsonObject) json(201, it) else it } }
    // The create pages' makeCallMultipart("/make-concerns") fields; vendor_uuid is the property.
    r.on("POST", "make-concerns") { q ->
        q.params["p"] = q.f("vendor_uuid")?.takeIf { it in props(q.me) } ?: return@on err(404, "Property not found.")
        val at = q.f("availability")
        val c = q.concern("unit_uuid" to q.f("unit_uuid"), "category_id" to q.f("concerns_category"), "subcategory_id" to q.f("subcategory"),
            "subject" to q.f("short_description"), "concern" to q.f("long_description"), "mobile_number" to q.f("mobile_number"),
            "availability_date" to at?.substringBefore(' '), "availability_time" to at?.substringAfter(' ', ""),
            "image" to q.save("concerns", q.files("attachment").firstOrNull()), "is_urgent" to if (q.f("priority") == "2") 1 else 0)
        if (c is JsonObject) json(201, obj("success" to true, "message" to "Concern submitted.", "data" to db.view("concerns", c))) else c
    }

    // --- Violations (no property in the path)
    fun Req.violations() = db.table("violations").filter { db.mine(it, me) && it.s("property_uuid") in props(me) }
    r.on("GET", "violations") { q -> arr(q.violations().map { db.view("violations", it) }) }
    r.on("PUT", "violation/{id}") { q ->
        val v = q.violations().firstOrNull { it.s("id") == q.p("id") } ?: return@on err(404, "Violation not found.")
        v.put("acknowledgement_flag", q.f("acknowledgement_flag")?.toIntOrNull() ?: 1); v.put("remarks", q.f("remarks") ?: ""); v.put("updated_at", now())
        arr(q.violations().map { db.view("violations", it) })
    }

    // --- Gate passes (a particular's inventory may be a name or an Inventory object)
    get("gate-pass") { q -> q.list("gate_passes") }
    post("gate-pass/create") { q ->
        val body = q.json as? JsonObject ?: return@post err(422, "A JSON body is required.")
        if (q.f("purpose") == null || q.f("mobile_number") == null) return@post err(422, "The purpose and mobile number fields are required.")
        val unit = q.f("unit_uuid")?.let { q.unit(it) ?: return@post err(422, "The selected unit is invalid.") }
        val id = db.nextId("gate_passes")
        val items = (body.getAsJsonArray("particulars") ?: JsonArray()).mapIndexed { i, e ->
            val p = e.asJsonObject; val inv = p["inventory"]
            val name = if (inv?.isJsonObject == true) inv.asJsonObject.s("inventory") else inv?.asString
            val item = db.table("inventories").firstOrNull { it.s("inventory").equals(name, true) } ?: db.insert("inventories", obj("inventory" to name, "is_common_flag" to 0))
            obj("id" to id * 100 + i, "inventory_id" to item.i("id"), "quantity" to (p.i("quantity") ?: 1), "remarks" to p.s("remarks"))
        }
        q.created("gate_passes", q.new("gate_passes", "plate_number" to "", "vehicle_type" to "", "description" to "", *q.posted("gate"), "id" to id,
            "created_by_user_id" to q.uid, "owner_uuid" to (q.me.s("owner_uuid") ?: unit?.s("owner_uuid")), "is_approved_flag" to 0, "remarks" to "",
            "deed_of_sale_uuid" to (q.f("deed_of_sale_uuid") ?: db.one("deeds", "unit_uuid", unit?.s("uuid"))?.s("uuid")), "status" to "pending",
            "authorized_personnel" to arr(listOfNotNull(body["authorized_personnel"]?.takeIf { it.isJsonObject })), "particulars" to arr(items)))
    }

    // --- Visitors
    get("visitor/{v}/export") { q ->
        val v = q.find("visitors", "uuid", q.p("v")) ?: return@get err(404, "Visitor not found.")
        Resp(200, "application/pdf", StubData.pdf("Visitor pass: ${v.s("visitor")}, ${db.one("units", "uuid", v.s("unit_Uuid"))?.s("unit")}, ${v.s("status")}"),
            mapOf("Content-Disposition" to "attachment; filename=\"visitor_pass_${v.s("uuid")}.pdf\""))
    }
    // VisitorService.departVisitor (the Depart button); answers the departed visitor.
    put("visitor/{v}/depart") { q ->
        val v = q.find("visitors", "uuid", q.p("v")) ?: return@put err(404, "Visitor not found.")
        v.put("departed_at", now()); v.put("status", "departed"); v.put("updated_at", now()); db.view("visitors", v)
    }
    get("visitor/{uuid}") { q -> q.list("visitors") { q.p("uuid") == it.s("owner_uuid") || q.p("uuid") == it.s("tenant_uuid") } }
    // Flat parts ("visitor", "email", "valid_id"...) make one visitor, indexed ones ("visitors[0][visitor]") several.
    post("visitor/create") { q ->
        val unit = q.unit(q.f("unit_uuid")) ?: return@post err(422, "No unit found for this resident.")
        val groups = sortedMapOf<Int, JsonObject>()
        for (part in q.parts.filter { it.name != "unit_uuid" && (it.filename != null || it.text.isNotBlank()) }) { // blank fields stay unset
            val m = Regex("""^\w+\[(\d+)]\[(\w+)]$""").find(part.name)
            groups.getOrPut(m?.groupValues?.get(1)?.toInt() ?: 0) { JsonObject() }
                .put(m?.groupValues?.get(2) ?: part.name, if (part.filename != null) q.save("visitors", part) else part.text)
        }
        if (groups.isEmpty() || groups.values.any { it.s("visitor").isNullOrBlank() }) return@post err(422, "Every visitor needs a name.")
        json(201, arr(groups.values.map { v ->
            val row = q.new("visitors", "uuid" to java.util.UUID.randomUUID().toString(), "unit_Uuid" to unit.s("uuid"), "status" to "pending", "remarks" to "", "arrived_at" to now())
            v.entrySet().forEach { (k, e) -> row.add(k, e) }; db.view("visitors", row)
        }))
    }

    // --- Emergency contacts, policies
    get("emergency") { q -> arr(q.rows("property_contacts") { it.s("is_visible_flag") == "1" }) }
    get("policies") { q -> arr(q.rows("policies")) }

    // --- Amenities
    get("propertyAmenity") { q -> arr(q.rows("property_amenities").map { db.view("property_amenities", it) }) }
    get("propertyAmenity/getReserveAmenity") { q -> arr(q.mine("reservations")) }
    // A reservation with no owner_uuid (a tenant's) still carries an owner: the owner of the tenant's unit.
    get("propertyAmenity/getReserve") { q -> arr(q.mine("reservations").map { r -> (db.view("reservations", r, q.me) as JsonObject).apply {
        if (get("owner").isJsonNull) add("owner", db.view("owners", db.one("owners", "uuid", q.unit()?.s("owner_uuid")))) } }) }
    post("propertyAmenity/reserve") { q ->
        val amenity = q.rows("property_amenities") { it.s("amenity_id") == q.f("amenity_id") }.firstOrNull() ?: return@post err(422, "The selected amenity is invalid.")
        val date = q.f("start_date")?.takeIf { runCatching { LocalDate.parse(it) }.isSuccess } ?: return@post err(422, "The start date must be a date (yyyy-MM-dd).")
        val start = q.f("start_time") ?: return@post err(422, "The start time field is required.")
        q.created("reservations", q.new("reservations", *q.posted("reservations"), "amenity_id" to amenity.i("amenity_id"), "end_date" to date,
            "end_time" to (q.f("end_time") ?: start), "status" to "pending", "bill_id" to 0))
    }

    // --- Pets, vehicles, work permits
    get("pet") { q -> q.list("pets") }
    post("pet/register") { q ->
        if (q.f("name") == null) return@post err(422, "The name field is required.")
        q.created("pets", q.new("pets", *q.posted("pets"), "status" to "pending", "bill_id" to q.bill("pet_registration_fee", 3, q.unit())))
    }
    get("vehicle") { q -> q.list("vehicles") }
    post("vehicle/register") { q ->
        if (q.f("plate_number") == null) return@post err(422, "The plate number field is required.")
        q.created("vehicles", q.new("vehicles", *q.posted("vehicles"), "status" to "pending", "avail_sticker" to (q.f("avail_sticker")?.toIntOrNull() ?: 0),
            "bill_id" to q.bill("vehicle_registration_fee", 4, q.unit())))
    }
    post("workpermits") { q -> q.list("work_permits") }
    post("create-workpermits") { q ->
        if (q.f("work_category") == null || q.f("start_date") == null || q.f("end_date") == null) return@post err(422, "The work category and dates are required.")
        val deed = q.find("deeds", "uuid", q.f("deedofsale_uuid"))
        val id = db.nextId("work_permits")
        fun rows(list: List<JsonObject>) = arr(list.mapIndexed { i, o -> o.apply { put("id", i + 1); put("work_permit_id", id); put("created_at", now()) } })
        fun parsed(text: String?) = runCatching { JsonParser.parseString(text).asJsonArray.map { it.asJsonObject } }.getOrDefault(emptyList())
        // File parts as submitWorkpermit names them: drawing[], lease, valid_id[] (one per worker, in order), timeline.
        val ids = q.files("valid_id[]")
        q.created("work_permits", q.new("work_permits", *q.posted("workpermits"), "id" to id, "deedofsale_uuid" to deed?.s("uuid"), "created_by_user_id" to q.uid,
            "status" to "pending", "timeline" to q.save("workpermits", q.files("timeline").firstOrNull()),
            "drawing" to rows(q.files("drawing[]").map { obj("drawing" to q.save("workpermits", it)) }),
            "lease" to rows(q.files("lease").map { obj("lease" to q.save("workpermits", it)) }),
            "workers" to rows(parsed(q.f("personnel")).mapIndexed { i, w -> w.apply { put("valid_id", q.save("workpermits", ids.getOrNull(i))) } }),
            "equipment" to rows(parsed(q.f("equipment"))),
            "bill_id" to q.bill("work_permit_fee", 5, db.one("units", "uuid", deed?.s("unit_uuid")) ?: q.unit())))
    }

    // ==== Violation contests (ViolationService.getContest / sendContest / sendContestMessage): GET answers a
    // ViolationContestDetail, POST the new ViolationContest or ViolationContestMessage; errors are {"message": "..."}.
    fun Req.violation() = mine("violations") { it.s("id") == p("id") }.firstOrNull()
    fun Req.contest(v: JsonObject) = db.table("contests").lastOrNull { it.s("violation_id") == v.s("id") }
    fun Req.chatOpen(c: JsonObject?) = c?.s("status") == "accepted" && (c.s("expires_at") ?: "9") > now()
    fun Req.messages(c: JsonObject?) = (db.view("contests", c, me) as? JsonObject)?.getAsJsonArray("messages") ?: JsonArray()
    get("violation/{id}/contest") { q ->
        val c = q.contest(q.violation() ?: return@get err(404, "Violation not found."))
        obj("contest" to c, "can_contest" to (c == null), "is_chat_open" to q.chatOpen(c), "messages" to q.messages(c))
    }
    post("violation/{id}/contest") { q ->
        val v = q.violation() ?: return@post err(404, "Violation not found.")
        if (q.contest(v) != null) return@post err(422, "This violation has already been contested.")
        json(201, db.insert("contests", obj("violation_id" to v.i("id"), "user_id" to q.uid, "status" to "requested", "created_at" to now())))
    }
    post("violation/{id}/contest/messages") { q ->
        val c = q.contest(q.violation() ?: return@post err(404, "Violation not found.")).takeIf { q.chatOpen(it) } ?: return@post err(422, "The contest chat is closed.")
        val file = q.files().firstOrNull()
        if (q.f("body") == null && file == null) return@post err(422, "Write a message or attach a file.")
        db.insert("contest_messages", obj("contest_id" to c.i("id"), "body" to q.f("body"), "attachment" to q.save("contests", file),
            "from_user_id" to q.uid, "from_name" to q.me.s("name"), "created_at" to now()))
        json(201, q.messages(c).last())
    }
}

// ==== Supabase (VehiclePageTabletRegisterItem): storage upload and PostgREST insert into vehicles.
fun supabaseUpload(db: StubData, ex: HttpExchange, objectPath: String, body: ByteArray): Resp {
    val key = "v1/object/public/$objectPath" // served by GET /storage/v1/object/public/<bucket>/<name>
    if (ex.requestMethod == "POST" && key in db.files && ex.requestHeaders.getFirst("x-upsert") != "true")
        return json(409, obj("statusCode" to "409", "error" to "Duplicate", "message" to "The resource already exists"))
    db.files[key] = StoredFile(ex.requestHeaders.getFirst("Content-Type") ?: "application/octet-stream", body)
    return json(200, obj("Key" to objectPath, "Id" to java.util.UUID.randomUUID().toString()))
}

// A row's user_uuid is the user's id and user_type owner|tenant; the links become image/orocr of the stored vehicle.
fun supabaseInsert(db: StubData, ex: HttpExchange, body: ByteArray): Resp {
    val parsed = JsonParser.parseString(String(body, Charsets.UTF_8))
    // Rows are inserted one at a time, so rows before a failing one stay stored. PostgREST runs an
    // insert request in one transaction and then stores none of them.
    val made = (if (parsed.isJsonArray) parsed.asJsonArray.map { it.asJsonObject } else listOf(parsed.asJsonObject)).map { r ->
        val user = db.user(r.i("user_uuid")) ?: return json(400, obj("code" to "23503", "message" to "user_uuid does not reference a user"))
        val who = if (r.s("user_type") == "tenant") "tenant_uuid" else "owner_uuid"
        db.insert("vehicles", r.deepCopy().apply { put("user_id", user.i("id")); put(who, user.s(who)); put("avail_sticker", s("avail_sticker")?.toIntOrNull() ?: 0)
            put("image", s("vehicle_image_link")); put("orocr", s("orcr_link")); put("created_at", now()); put("updated_at", now()) })
    }
    return if (ex.requestHeaders.getFirst("Prefer")?.contains("return=representation") == true) json(201, arr(made)) else Resp(201, "application/json", ByteArray(0))
}
