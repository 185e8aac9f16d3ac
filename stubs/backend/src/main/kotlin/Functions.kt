package standin

import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.PartData
import io.ktor.http.content.forEachPart
import io.ktor.http.encodeURLParameter
import io.ktor.http.encodeURLPath
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.httpMethod
import io.ktor.server.request.receiveChannel
import io.ktor.server.request.receiveMultipart
import io.ktor.server.request.receiveText
import io.ktor.server.response.respond
import io.ktor.server.response.respondFile
import io.ktor.server.response.respondText
import io.ktor.server.routing.*
import io.ktor.utils.io.jvm.javaio.toInputStream
import io.ktor.utils.io.readRemaining
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.io.readByteArray
import kotlinx.serialization.json.*
import java.io.File
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

// ---------------------------------------------------------------- S3 stand-in

private fun s3Sig(key: String, params: Map<String, String>) = hmac("s3|$key|" + params.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" })

fun signedUrl(key: String, op: String, seconds: Long, meta: Map<String, String> = emptyMap()): String {
    val p = meta + mapOf("op" to op, "exp" to (Instant.now().epochSecond + seconds).toString())
    return "${Settings.publicUrl}/s3/${key.encodeURLPath()}?" + (p + ("sig" to s3Sig(key, p))).entries.joinToString("&") { "${it.key}=${it.value.encodeURLParameter()}" }
}

private fun Route.s3Routes() = route("/s3/{key...}") {
    handle {
        val key = call.parameters.getAll("key")!!.joinToString("/")
        val q = call.request.queryParameters.entries().associate { it.key to it.value.first() }
        val op = when (call.request.httpMethod) { HttpMethod.Put -> "upload"; HttpMethod.Get, HttpMethod.Head -> "download"; HttpMethod.Delete -> "delete"; else -> "" }
        val ok = q["sig"] == s3Sig(key, q - "sig") && (q["exp"]?.toLongOrNull() ?: 0) >= Instant.now().epochSecond && q["op"] == op
        if (!ok) return@handle call.respondText("<Error><Code>AccessDenied</Code><Message>Request has expired or the signature does not match</Message></Error>",
            ContentType.Application.Xml, HttpStatusCode.Forbidden)
        val file = Objects.byKey(key)
        when (op) {
            "upload" -> {
                file.parentFile.mkdirs()
                withContext(Dispatchers.IO) { call.receiveChannel().toInputStream().use { inp -> file.outputStream().use { inp.copyTo(it) } } }
                call.respond(HttpStatusCode.OK)
                val uid = key.substringBefore('/'); val local = q["meta_local-recording-id"]?.toIntOrNull()
                if (local != null && Auth.user(uid) != null) {
                    if (Rpc.recording(uid, local.toString()) == null) runCatching {
                        insertRow("user_recordings", obj("user_id" to uid, "local_recording_id" to local, "file_name" to file.name,
                            "date_time" to LocalDateTime.now().withNano(0).toString()), uid)
                    }
                    // The meeting or account it was recorded for links the recording (call_links: attendees, pre-call context).
                    val event = q["meta_calendar-event-id"] ?: q["meta_context-event-id"]; val account = q["meta_linked-account-id"]
                    if (event != null || account != null) synchronized(Db) {
                        val link = Db.rows("call_links").find { it.str("recording_owner_id") == uid && it.long("local_recording_id") == local.toLong() }
                            ?: insertRow("call_links", obj("recording_owner_id" to uid, "local_recording_id" to local), uid)
                        val acc = Db.rows("accounts").find { it.str("id") == account }
                        updateRow("call_links", link, obj("calendar_event_id" to (event ?: link.str("calendar_event_id")), "account_id" to (acc?.str("id") ?: link.str("account_id")),
                            "organization_id" to (acc?.str("organization_id") ?: link.str("organization_id")), "account_resolution" to if (acc != null) "manual" else link.str("account_resolution")))
                    }
                    Transcriber.start(uid, local, file.name, q.filterKeys { it.startsWith("meta_") }.mapKeys { it.key.removePrefix("meta_") })
                }
            }
            "download" -> if (file.exists()) call.respondFile(file) else call.respondText("<Error><Code>NoSuchKey</Code></Error>", ContentType.Application.Xml, HttpStatusCode.NotFound)
            else -> { file.delete(); call.respond(HttpStatusCode.NoContent) }
        }
    }
}

// ---------------------------------------------------------------- edge functions

private fun err(status: Int, code: String, message: String = code, vararg extra: Pair<String, Any?>) =
    HttpError(status, obj("error" to code, "code" to code, "message" to message, *extra))

private fun displayName(uid: String): String = Auth.user(uid)?.let { u ->
    val m = u["user_metadata"]?.jsonObject
    m?.str("display_name")?.takeIf { it != "-" } ?: m?.str("full_name") ?: m?.str("name") ?: u.str("email")?.substringBefore('@')
} ?: "Someone"

private fun rows(t: String, pred: (JsonObject) -> Boolean) = synchronized(Db) { Db.rows(t).filter(pred) }
private fun remove(t: String, pred: (JsonObject) -> Boolean) = synchronized(Db) { Db.rows(t).removeIf(pred).also { Db.touch() } }

private fun mine(uid: String, local: Any?): JsonObject =
    Rpc.recording(uid, local?.let { (it as? JsonPrimitive)?.content ?: it.toString() }) ?: throw err(404, "not_found", "Recording not found")

private fun linkShare(uid: String, local: String?) = rows("note_shares") { it.str("user_id") == uid && it.str("local_recording_id") == local }.firstOrNull()
private fun shareUrl(s: JsonObject) = "${Settings.publicUrl}/s/${s.str("token")}"

private fun ensureLink(uid: String, rec: JsonObject, regenerate: Boolean = false, patch: JsonObject = JsonObject(emptyMap())): JsonObject = synchronized(Db) {
    val old = linkShare(uid, rec.str("local_recording_id"))
    val n = if (old == null) insertRow("note_shares", JsonObject(obj("id" to uuid(), "token" to randomToken(12), "recording_id" to rec.long("id"),
        "local_recording_id" to rec.long("local_recording_id"), "is_enabled" to true, "level" to "anyone") + patch), uid)
    else updateRow("note_shares", old, JsonObject((if (regenerate) obj("token" to randomToken(12)) else JsonObject(emptyMap())) + patch))
    updateRow("user_recordings", rec, obj("share_link_exists" to n.bool("is_enabled")))
    n
}

private fun insightsOf(uid: String, local: String?) = JsonArray(rows("recording_insights") { it.str("user_id") == uid && it.str("local_recording_id") == local }
    .map { obj("insight_type" to it["insight_type"], "content" to it["content"], "target_language" to it["target_language"], "created_at" to it["created_at"]) })

private fun audioUrl(uid: String, rec: JsonObject): String? =
    rec.str("file_name")?.takeIf { Objects.file(uid, it).exists() }?.let { signedUrl("$uid/$it", "download", 3600) }

private fun personShare(s: JsonObject) = obj("id" to s.str("id"), "email" to s.str("email"), "created_at" to s.str("created_at"),
    "last_sent_at" to s.str("last_sent_at"), "first_viewed_at" to s.str("first_viewed_at"), "role" to "viewer",
    "joined" to (Auth.userByEmail(s.str("email") ?: "") != null), "viewed_at" to s.str("viewed_at"))

private fun accessOf(uid: String, local: String?): JsonObject {
    val s = linkShare(uid, local)
    return obj("level" to (s?.str("level") ?: "restricted"), "team_available" to orgsOf(uid).isNotEmpty(), "url" to s?.let { shareUrl(it) })
}

private fun noteOf(owner: String, rec: JsonObject) = obj("title" to (rec.str("display_name") ?: rec.str("file_name")), "date_time" to rec.str("date_time"),
    "duration" to rec.long("duration")?.toDouble(), "note_type" to rec.str("note_type"), "transcript" to rec.str("transcript"),
    "text_content" to rec.str("text_content"), "speaker_names" to rec["speaker_names"], "insights" to insightsOf(owner, rec.str("local_recording_id")),
    "shared_by_name" to displayName(owner))

private fun sharedNotes(uid: String, b: JsonObject): JsonObject {
    val me = Auth.user(uid)?.str("email") ?: ""
    return when (b.str("action")) {
        "list" -> obj("notes" to rows("person_shares") { it.str("email").equals(me, true) }.mapNotNull { s ->
            val rec = Rpc.recording(s.str("user_id")!!, s.str("local_recording_id")) ?: return@mapNotNull null
            obj("share_id" to s.str("id"), "title" to (rec.str("display_name") ?: rec.str("file_name")), "shared_by_name" to displayName(s.str("user_id")!!),
                "shared_at" to s.str("created_at"), "date_time" to rec.str("date_time"), "duration" to rec.long("duration"), "viewed" to (s.str("first_viewed_at") != null))
        })
        "get" -> {
            val id = b.str("share_id")
            val person = rows("person_shares") { it.str("id") == id }.firstOrNull()
            val link = rows("note_shares") { it.str("token") == id || it.str("id") == id }.firstOrNull()
            val share = person ?: link ?: throw err(404, "not_found", "This share does not exist any more")
            val owner = share.str("user_id")!!
            val access = when {
                owner == uid -> "owner"
                person != null && person.str("email").equals(me, true) -> "person"
                link != null && link.bool("is_enabled") && link.str("level") == "anyone" -> "public"
                link != null && link.bool("is_enabled") && link.str("level") == "team" && orgsOf(owner).intersect(orgsOf(uid)).isNotEmpty() -> "team"
                else -> throw err(403, "not_allowed", "You no longer have access to this note")
            }
            if (access == "person") synchronized(Db) { updateRow("person_shares", person!!, obj("viewed_at" to now(), "first_viewed_at" to (person.str("first_viewed_at") ?: now()))) }
            val rec = Rpc.recording(owner, share.str("local_recording_id")) ?: throw err(404, "not_found", "The note was deleted")
            val l = linkShare(owner, rec.str("local_recording_id"))
            obj("share_id" to id, "access" to access, "note" to noteOf(owner, rec), "audio_url" to audioUrl(owner, rec),
                "level" to (l?.str("level") ?: "restricted"), "url" to l?.let { shareUrl(it) })
        }
        "leave" -> { remove("person_shares") { it.str("id") == b.str("share_id") && it.str("email").equals(me, true) }; obj("success" to true) }
        "access" -> accessOf(uid, b.str("local_recording_id"))
        "set_access" -> {
            val level = b.str("level") ?: "restricted"
            if (level !in setOf("restricted", "team", "anyone")) throw err(400, "invalid_request", "Unknown level $level")
            ensureLink(uid, mine(uid, b["local_recording_id"]), patch = obj("level" to level, "is_enabled" to true))
            accessOf(uid, b.str("local_recording_id"))
        }
        "list_requests" -> obj("requests" to rows("access_requests") { it.str("owner_id") == uid && it.str("local_recording_id") == b.str("local_recording_id") }
            .map { obj("id" to it["id"], "email" to it["email"], "message" to it["message"], "created_at" to it["created_at"]) })
        "resolve_request" -> {
            val r = rows("access_requests") { it.str("id") == b.str("request_id") && it.str("owner_id") == uid }.firstOrNull() ?: throw err(404, "not_found")
            remove("access_requests") { it.str("id") == r.str("id") }
            if (b.str("decision") == "grant") obj("share" to personShare(sendPerson(uid, r.str("local_recording_id")!!, r.str("email")!!))) else obj("share" to null)
        }
        else -> throw err(400, "invalid_request", "Unknown action")
    }
}

private fun sendPerson(uid: String, local: String, email: String): JsonObject = synchronized(Db) {
    val rec = mine(uid, local)
    val old = rows("person_shares") { it.str("user_id") == uid && it.str("local_recording_id") == local && it.str("email").equals(email, true) }.firstOrNull()
    println("\n==== mail to $email: ${displayName(uid)} shared \"${rec.str("display_name") ?: rec.str("file_name")}\" with you ====\n")
    old?.let { updateRow("person_shares", it, obj("last_sent_at" to now())) }
        ?: insertRow("person_shares", obj("id" to uuid(), "local_recording_id" to rec.long("local_recording_id"), "recording_id" to rec.long("id"),
            "email" to email.lowercase(), "created_at" to now(), "last_sent_at" to now(), "first_viewed_at" to null, "viewed_at" to null), uid)
}

private fun sharePeople(uid: String, b: JsonObject): JsonObject {
    val local = b.str("local_recording_id")
    fun list() = JsonArray(rows("person_shares") { it.str("user_id") == uid && it.str("local_recording_id") == local }.map(::personShare))
    return when (b.str("action")) {
        "send" -> {
            val me = Auth.user(uid)!!
            if (me.bool("is_anonymous")) throw err(403, "guest_not_allowed", "Sign in with an email to share with people")
            val emails = b["emails"]?.jsonArray?.map { it.jsonPrimitive.content.trim() } ?: emptyList()
            if (emails.size > 20) throw err(400, "too_many_emails", "At most 20 emails at a time")
            val results = emails.map { e ->
                when {
                    !Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$").matches(e) -> obj("email" to e, "status" to "invalid")
                    e.equals(me.str("email"), true) -> obj("email" to e, "status" to "self")
                    else -> obj("email" to e, "status" to "sent", "share" to personShare(sendPerson(uid, local ?: "", e)))
                }
            }
            obj("results" to results, "shares" to list())
        }
        "list" -> obj("shares" to list())
        "revoke" -> { remove("person_shares") { it.str("id") == b.str("share_id") && it.str("user_id") == uid }; obj("success" to true) }
        else -> throw err(400, "invalid_request", "Unknown action")
    }
}

// ---- teams

private fun org(id: String?) = rows("organizations") { it.str("id") == id }.firstOrNull()
private fun membership(uid: String) = rows("organization_members") { it.str("user_id") == uid && it.str("status") == "active" }.firstOrNull()
private fun orgErr(status: Int, code: String, vararg extra: Pair<String, Any?>) =
    HttpError(status, obj("error" to code, "code" to code, "message" to code.replace('_', ' '), *extra))

private fun inviteDto(i: JsonObject) = JsonObject(i - "invited_by")

private fun orgs(name: String, uid: String, b: JsonObject, q: Map<String, String>): JsonObject {
    val me = Auth.user(uid)!!; val email = me.str("email") ?: ""
    return when (name) {
        "org-create" -> synchronized(Db) {
            val n = b.str("name")?.trim().takeUnless { it.isNullOrEmpty() } ?: throw orgErr(400, "invalid_name")
            if (membership(uid) != null) throw orgErr(409, "membership_exists", "current_organization_name" to org(membership(uid)!!.str("organization_id"))?.str("name"))
            val o = insertRow("organizations", obj("id" to uuid(), "name" to n, "slug" to n.lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-') + "-" + randomToken(3).lowercase(),
                "owner_id" to uid, "created_at" to now()), uid)
            insertRow("organization_members", obj("id" to uuid(), "organization_id" to o.str("id"), "user_id" to uid, "email" to email, "role" to "owner",
                "status" to "active", "joined_at" to now()), uid)
            obj("organization" to o)
        }
        "org-list-members" -> {
            val id = q["organization_id"] ?: b.str("organization_id")
            if (id !in orgsOf(uid)) throw orgErr(403, "not_a_member")
            obj("members" to rows("organization_members") { it.str("organization_id") == id },
                "invites" to rows("org_invites") { it.str("organization_id") == id && it.str("status") == "pending" }.map(::inviteDto))
        }
        "org-invite" -> synchronized(Db) {
            val o = org(b.str("organization_id")) ?: throw orgErr(404, "organization_not_found")
            if (o.str("id") !in orgsOf(uid)) throw orgErr(403, "not_a_member")
            val to = b.str("email")?.trim()?.lowercase() ?: throw orgErr(400, "invalid_email")
            if (to.equals(email, true)) throw orgErr(400, "self_invite")
            val code = randomToken(6).uppercase().replace(Regex("[^A-Z0-9]"), "X").take(8)
            val i = insertRow("org_invites", obj("id" to uuid(), "organization_id" to o.str("id"), "organization_name" to o.str("name"), "email" to to,
                "code" to code, "expires_at" to Instant.now().plusSeconds(7 * 86400).toString(), "status" to "pending", "invited_by" to uid), uid)
            println("\n==== mail to $to: join team \"${o.str("name")}\" with code $code ====\n")
            obj("invite" to inviteDto(i), "email_delivered" to true)
        }
        "org-invite-list-pending" -> obj("invites" to rows("org_invites") { it.str("email").equals(email, true) && it.str("status") == "pending" }.map(::inviteDto))
        "org-invite-accept" -> synchronized(Db) {
            val i = rows("org_invites") { (b.str("invite_id") != null && it.str("id") == b.str("invite_id")) || (b.str("code") != null && it.str("code").equals(b.str("code"), true)) }
                .firstOrNull() ?: throw orgErr(404, "invite_not_found")
            when (i.str("status")) {
                "pending" -> {}
                "revoked" -> throw orgErr(410, "invite_revoked"); "accepted" -> throw orgErr(409, "invite_already_accepted")
                else -> throw orgErr(409, "invite_not_pending")
            }
            if (Instant.parse(i.str("expires_at")).isBefore(Instant.now())) { updateRow("org_invites", i, obj("status" to "expired")); throw orgErr(410, "invite_expired") }
            val o = org(i.str("organization_id")) ?: throw orgErr(404, "invite_not_found")
            val current = membership(uid)
            if (current != null && current.str("organization_id") != o.str("id")) {
                if (!b.bool("switch_team")) throw orgErr(409, "membership_exists", "current_organization_name" to org(current.str("organization_id"))?.str("name"),
                    "invite_organization_name" to o.str("name"))
                updateRow("organization_members", current, obj("status" to "deactivated"))
            }
            val m = current?.takeIf { it.str("organization_id") == o.str("id") } ?: insertRow("organization_members", obj("id" to uuid(), "organization_id" to o.str("id"),
                "user_id" to uid, "email" to email, "role" to "member", "status" to "active", "joined_at" to now()), uid)
            updateRow("org_invites", i, obj("status" to "accepted"))
            obj("organization" to o, "member" to m)
        }
        "org-remove-member" -> {
            val o = org(b.str("organization_id")) ?: throw orgErr(404, "organization_not_found")
            if (o.str("owner_id") != uid) throw orgErr(403, "not_owner")
            if (b.str("user_id") == uid) throw orgErr(400, "cannot_remove_owner")
            remove("organization_members") { it.str("organization_id") == o.str("id") && it.str("user_id") == b.str("user_id") }
            obj("success" to true)
        }
        "org-leave" -> {
            val o = org(b.str("organization_id")) ?: throw orgErr(404, "organization_not_found")
            if (o.str("owner_id") == uid) throw orgErr(400, "owner_cannot_leave")
            remove("organization_members") { it.str("organization_id") == o.str("id") && it.str("user_id") == uid }
            obj("success" to true)
        }
        "org-share-recording" -> synchronized(Db) {
            val id = b.str("organization_id"); if (id !in orgsOf(uid)) throw orgErr(403, "not_a_member")
            mine(uid, b["local_recording_id"])
            val old = rows("recording_shares") { it.str("recording_owner_id") == uid && it.str("organization_id") == id && it.str("local_recording_id") == b.str("local_recording_id") }.firstOrNull()
            obj("share" to (old ?: insertRow("recording_shares", obj("id" to uuid(), "recording_owner_id" to uid, "local_recording_id" to b.long("local_recording_id"),
                "organization_id" to id, "shared_by" to uid, "shared_at" to now()), uid)))
        }
        "org-unshare-recording" -> {
            remove("recording_shares") { it.str("recording_owner_id") == uid && it.str("organization_id") == b.str("organization_id") && it.str("local_recording_id") == b.str("local_recording_id") }
            obj("success" to true)
        }
        else -> throw err(404, "not_found", "No such function")
    }
}

// ---- calendar

private val icsTime = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss")

private fun icsInstant(prop: String, value: String): Pair<Instant, Boolean> = when {
    "VALUE=DATE" in prop || value.length == 8 -> LocalDate.parse(value, DateTimeFormatter.BASIC_ISO_DATE).atStartOfDay().toInstant(ZoneOffset.UTC) to true
    value.endsWith("Z") -> LocalDateTime.parse(value.removeSuffix("Z"), icsTime).toInstant(ZoneOffset.UTC) to false
    else -> LocalDateTime.parse(value, icsTime).atZone(java.time.ZoneId.systemDefault()).toInstant() to false
}

/** The events of the iCalendar file (DAILY and WEEKLY rules repeated over the next two weeks). */
fun icsEvents(uid: String, provider: String, orgId: String?): List<JsonObject> {
    if (!Settings.ics.exists()) { println("No iCalendar file at ${Settings.ics}"); return emptyList() }
    val lines = Settings.ics.readText().replace("\r\n", "\n").replace(Regex("\n[ \t]"), "").lines()
    val out = mutableListOf<JsonObject>(); var ev: MutableMap<String, String>? = null; val people = mutableListOf<JsonObject>()
    for (line in lines) {
        if (line == "BEGIN:VEVENT") { ev = mutableMapOf(); people.clear(); continue }
        val e = ev ?: continue
        if (line == "END:VEVENT") {
            val (start, allDay) = icsInstant(e["DTSTART_P"] ?: "", e["DTSTART"] ?: continue)
            val end = e["DTEND"]?.let { icsInstant(e["DTEND_P"] ?: "", it).first } ?: start.plusSeconds(3600)
            val rule = e["RRULE"] ?: ""
            val step = when { "FREQ=DAILY" in rule -> 86400L; "FREQ=WEEKLY" in rule -> 7 * 86400L; else -> 0L }
            var s = start; val horizon = Instant.now().plusSeconds(14 * 86400)
            if (step > 0) while (s.plusSeconds(end.epochSecond - start.epochSecond).isBefore(Instant.now().minusSeconds(86400))) s = s.plusSeconds(step)
            do {
                val id = uuidOf("$uid|$provider|${e["UID"]}|$s")
                out += obj("id" to id, "user_id" to uid, "organization_id" to orgId, "provider" to provider, "external_id" to e["UID"],
                    "subject" to (e["SUMMARY"] ?: "(no title)"), "start_at" to s.toString(), "end_at" to s.plusSeconds(end.epochSecond - start.epochSecond).toString(),
                    "ends_at_grace_sec" to 300, "is_all_day" to allDay, "status" to if (e["STATUS"] == "CANCELLED") "cancelled" else "confirmed",
                    "attendees" to people.toList(), "account_id" to null, "created_at" to now())
                s = s.plusSeconds(step)
            } while (step > 0 && s.isBefore(horizon))
            ev = null; continue
        }
        val name = line.substringBefore(':').substringBefore(';'); val value = line.substringAfter(':')
        val params = line.substringBefore(':')
        when (name) {
            "ATTENDEE", "ORGANIZER" -> people += obj("name" to Regex("CN=\"?([^;:\"]+)").find(params)?.groupValues?.get(1),
                "email" to value.removePrefix("mailto:").removePrefix("MAILTO:"), "type" to if (name == "ORGANIZER") "organizer" else "required")
            "DTSTART", "DTEND" -> { e[name] = value; e[name + "_P"] = params }
            else -> e[name] = value
        }
    }
    return out
}

private fun uuidOf(s: String) = java.util.UUID.nameUUIDFromBytes(s.toByteArray()).toString()

fun connectCalendar(uid: String, provider: String, orgId: String?) = synchronized(Db) {
    remove("integration_connections") { it.str("user_id") == uid && it.str("provider") == provider }
    insertRow("integration_connections", obj("id" to uuid(), "provider" to provider, "organization_id" to orgId, "status" to "active",
        "external_user_email" to (Auth.user(uid)?.str("email")?.ifBlank { null } ?: "$provider-calendar@standin.local"), "last_synced_at" to now(), "created_at" to now()), uid)
    remove("calendar_events") { it.str("user_id") == uid && it.str("provider") == provider }
    icsEvents(uid, provider, orgId).forEach { Db.rows("calendar_events").add(it) }
    Db.touch()
}

// ---- billing

private fun prices() = obj("plans" to listOf(
    obj("plan" to "monthly", "amountCents" to Settings.monthlyCents, "currency" to Settings.currency, "interval" to "month", "trialDays" to Settings.trialDays),
    obj("plan" to "annual", "amountCents" to Settings.annualCents, "currency" to Settings.currency, "interval" to "year", "trialDays" to Settings.trialDays)))

// ---- feedback

private suspend fun feedback(call: ApplicationCall, uid: String?) {
    val f = mutableMapOf<String, String>(); var shot: Pair<String, ByteArray>? = null
    call.receiveMultipart(formFieldLimit = 20L * 1024 * 1024).forEachPart { p ->
        when (p) {
            is PartData.FormItem -> f[p.name ?: ""] = p.value
            is PartData.FileItem -> shot = (p.contentType?.toString() ?: "") to p.provider().readRemaining().readByteArray()
            else -> {}
        }
        p.dispose()
    }
    val key = uid ?: f["client_id"] ?: "anonymous"
    val hour = Instant.now().minusSeconds(3600).toString()
    if (rows("feedback") { it.str("sender") == key && (it.str("created_at") ?: "") > hour }.size >= 10) throw err(429, "rate_limited", "Too many messages; try later")
    val rating = f["rating"]?.toIntOrNull()
    if (rating == null || rating !in 1..5) throw err(400, "invalid_rating", "rating must be 1 to 5")
    if ((f["message"]?.length ?: 0) > 10_000) throw err(413, "too_large", "The message is too long")
    var shotName: String? = null
    shot?.let { (type, bytes) ->
        if (bytes.size > 10 * 1024 * 1024) throw err(413, "too_large", "The screenshot is too large")
        val png = bytes.size > 8 && bytes[0] == 0x89.toByte() && bytes[1] == 'P'.code.toByte(); val jpg = bytes.size > 3 && bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte()
        if (!(png && "png" in type) && !(jpg && ("jpeg" in type || "jpg" in type))) throw err(400, "screenshot_invalid", "The screenshot must be a PNG or JPEG image")
        shotName = "feedback-${System.currentTimeMillis()}.${if (png) "png" else "jpg"}"
        File(Settings.data, "feedback").apply { mkdirs() }.resolve(shotName!!).writeBytes(bytes)
    }
    synchronized(Db) { Db.rows("feedback").add(JsonObject(f.mapValues { JsonPrimitive(it.value) } + obj("sender" to key, "user_id" to uid, "screenshot" to shotName, "created_at" to now()))); Db.touch() }
    println("Feedback from $key: rating ${f["rating"]}, topics ${f["topics"]}: ${f["message"]?.take(200)}")
    call.reply(obj("success" to true))
}

// ---- routes

fun Route.functionRoutes() {
    s3Routes()
    route("/functions/v1") {
        get("/share-resolve/{token}") {
            val s = rows("note_shares") { it.str("token") == call.parameters["token"] }.firstOrNull()
            if (s == null || !s.bool("is_enabled")) return@get call.reply(obj("error" to "Share link not found or disabled"), 404)
            val owner = s.str("user_id")!!
            val rec = Rpc.recording(owner, s.str("local_recording_id")) ?: return@get call.reply(obj("error" to "The note was deleted"), 404)
            call.reply(obj("recording" to JsonObject(rec - "user_id"), "insights" to insightsOf(owner, rec.str("local_recording_id")), "audio_url" to audioUrl(owner, rec)))
        }
        route("/{name}") {
            handle {
                val name = call.parameters["name"]!!
                val uid = call.uid(required = name != "get-web-prices")
                if (name == "send-feedback") return@handle feedback(call, uid)
                val q = call.request.queryParameters.entries().associate { it.key to it.value.first() }
                val b = if (call.request.httpMethod == HttpMethod.Get) JsonObject(emptyMap())
                    else call.receiveText().takeIf { it.isNotBlank() }?.let { json.parseToJsonElement(it) as? JsonObject } ?: JsonObject(emptyMap())
                val u = uid ?: ""
                when (name) {
                    "getawss3signedurl" -> {
                        val key = q["key"] ?: throw err(400, "missing_key", "key is required")
                        if (key.substringBefore('/') != u) throw err(403, "forbidden", "The key must start with your user id")
                        val op = q["operation"]?.takeIf { it in setOf("upload", "download", "delete") } ?: throw err(400, "invalid_operation", "operation must be upload, download or delete")
                        val meta = if (op == "upload") q.filterKeys { it.startsWith("meta_") } else emptyMap()
                        call.reply(obj("url" to signedUrl(key, op, q["expiresIn"]?.toLongOrNull()?.coerceIn(60, 604800) ?: 3600, meta)))
                    }
                    "share-create" -> {
                        val rec = mine(u, b["localRecordingId"])
                        val s = ensureLink(u, rec, b.bool("regenerate"), obj("is_enabled" to true))
                        call.reply(obj("url" to shareUrl(s), "token" to s.str("token"), "isEnabled" to true))
                    }
                    "share-enable" -> {
                        val s = ensureLink(u, mine(u, b["localRecordingId"]), patch = obj("is_enabled" to true))
                        call.reply(obj("success" to true, "message" to "Sharing enabled", "url" to shareUrl(s), "token" to s.str("token")))
                    }
                    "share-disable" -> {
                        val rec = mine(u, b["localRecordingId"])
                        if (linkShare(u, rec.str("local_recording_id")) != null) ensureLink(u, rec, patch = obj("is_enabled" to false))
                        call.reply(obj("success" to true, "message" to "Sharing disabled"))
                    }
                    "shared-notes" -> call.reply(sharedNotes(u, b))
                    "share-people" -> call.reply(sharePeople(u, b))
                    "chat-proxy" -> chatProxy(call, u, b)
                    "ask-anything" -> askAnything(call, u, b)
                    "get-web-prices" -> call.reply(prices())
                    "create-web-checkout" -> {
                        if (Rpc.subscribed(u)) throw err(409, "already_pro", "You already have Pro")
                        val plan = b.str("plan")?.takeIf { it in setOf("monthly", "annual") } ?: throw err(400, "invalid_plan", "plan must be monthly or annual")
                        val id = "cs_standin_" + randomToken(10)
                        synchronized(Db) { Db.rows("billing_customers").removeIf { it.str("user_id") == u }; Db.rows("billing_customers").add(obj("user_id" to u, "customer" to "cus_standin_$u", "last_checkout" to id, "plan" to plan)); Db.touch() }
                        // The app opens only checkout-provider URLs; the session id is the stand-in's own, so no purchase follows.
                        call.reply(obj("url" to "https://checkout.stripe.com/c/pay/$id"))
                    }
                    "create-web-portal" -> {
                        if (rows("billing_customers") { it.str("user_id") == u }.isEmpty()) throw err(404, "no_customer", "No billing account yet")
                        call.reply(obj("url" to "https://billing.stripe.com/p/session/standin_${randomToken(10)}"))
                    }
                    "google-authorize-url", "outlook-authorize-url" -> {
                        val provider = name.substringBefore('-')
                        val state = signJwt(obj("sub" to u, "provider" to provider, "org" to b.str("organization_id"), "exp" to Instant.now().epochSecond + 1800))
                        val url = "${Settings.publicUrl}/calendar/connect/$provider?state=$state"
                        // No browser here: the URL is printed, like the sign-in codes, to be opened by hand.
                        println("==== $provider calendar connect for ${Auth.user(u)?.str("email")}: $url ====")
                        call.reply(obj("authorize_url" to url))
                    }
                    "google-disconnect", "outlook-disconnect" -> {
                        val provider = name.substringBefore('-')
                        remove("integration_connections") { it.str("user_id") == u && it.str("provider") == provider }
                        remove("calendar_events") { it.str("user_id") == u && it.str("provider") == provider }
                        call.reply(obj("success" to true))
                    }
                    else -> if (name.startsWith("org-")) call.reply(orgs(name, u, b, q)) else throw err(404, "not_found", "No such function: $name")
                }
            }
        }
    }
}

// ---------------------------------------------------------------- plain pages

private fun page(title: String, body: String) =
    "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$title</title></head><body style=\"font-family:sans-serif;max-width:40em;margin:3em auto\">" +
        "<h1>$title</h1>$body<p style=\"color:#888\">ZenteTro stand-in backend</p></body></html>"

private fun esc(s: String?) = (s ?: "").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

fun Route.pageRoutes() {
    get("/pages/{name}") { call.respondText(page(call.parameters["name"]!!.replaceFirstChar { it.uppercase() }, "<p>A placeholder page of the stand-in backend.</p>"), ContentType.Text.Html) }
    get("/calendar/connect/{provider}") {
        val provider = call.parameters["provider"]!!
        val state = readJwt(call.request.queryParameters["state"] ?: "").first
        if (state == null || state.str("provider") != provider) return@get call.respondText(page("Calendar", "<p>This link has expired.</p>"), ContentType.Text.Html, HttpStatusCode.BadRequest)
        connectCalendar(state.str("sub")!!, provider, state.str("org"))
        val back = "parrotnotes://$provider-connect?status=success"
        call.respondText(page("Calendar connected", "<p>Your $provider calendar (stand-in: events from ${esc(Settings.ics.name)}) is connected.</p>" +
            "<p><a href=\"$back\">Back to the app</a></p><script>location.href=\"$back\"</script>"), ContentType.Text.Html)
    }
    get("/s/{token}") {
        val s = rows("note_shares") { it.str("token") == call.parameters["token"] }.firstOrNull()
        val rec = s?.takeIf { it.bool("is_enabled") && it.str("level") == "anyone" }?.let { Rpc.recording(it.str("user_id")!!, it.str("local_recording_id")) }
            ?: return@get call.respondText(page("Shared note", "<p>This note is not shared publicly.</p>"), ContentType.Text.Html, HttpStatusCode.NotFound)
        val text = TextGen.plain(rec.str("transcript")).ifBlank { TextGen.plain(rec.str("text_content")) }
        call.respondText(page(esc(rec.str("display_name") ?: rec.str("file_name")), "<p>Shared by ${esc(displayName(s.str("user_id")!!))}</p><pre style=\"white-space:pre-wrap\">${esc(text)}</pre>"), ContentType.Text.Html)
    }
    /** Test-only: the app never calls this. Body {user_id | email, status: "active" | "canceled"}. */
    post("/test/subscription") {
        val b = json.parseToJsonElement(call.receiveText()).jsonObject
        val uid = b.str("user_id") ?: b.str("email")?.let { Auth.userByEmail(it)?.str("id") } ?: throw err(404, "user_not_found", "No such user")
        val status = b.str("status") ?: "active"
        synchronized(Db) {
            Db.rows("subscriptions").removeIf { it.str("user_id") == uid }
            Db.rows("subscriptions").add(obj("user_id" to uid, "status" to status, "plan" to (b.str("plan") ?: "monthly"), "product_id" to "stripe_${b.str("plan") ?: "monthly"}",
                "current_period_end" to Instant.now().plusSeconds(30 * 86400).toString(), "updated_at" to now()))
            Db.touch()
        }
        call.reply(obj("user_id" to uid, "status" to status))
    }
}
