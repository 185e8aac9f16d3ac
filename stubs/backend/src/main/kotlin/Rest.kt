package standin

import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.header
import io.ktor.server.request.receiveText
import io.ktor.server.response.header
import io.ktor.server.response.respond
import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.*
import kotlinx.serialization.json.*
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneOffset

/** How a table behaves: who owns a row, what `*` returns, the defaults and the unique keys. */
class Table(
    val owner: String? = "user_id",
    val star: List<String>? = null,
    val defaults: () -> Map<String, Any?> = { emptyMap() },
    val unique: Map<String, List<String>> = emptyMap(),
    val touch: Boolean = false,
)

private val recordingCols = listOf("id", "file_name", "user_id", "local_recording_id", "date_time", "duration", "transcript",
    "display_name", "transcription_status", "retry_count", "note_type", "text_content", "transcription_progress",
    "share_link_exists", "audio_deleted_at", "speaker_names", "user_notes", "transcribed_seconds", "partial_reason", "updated_at")
private val statsCols = listOf("total_tokens_consumed", "prompt_tokens_consumed", "completion_tokens_consumed", "user_id",
    "model_id", "recordings_count", "product_id", "user_app_preference", "auto_delete_audio", "user_persona",
    "speaker_detection_enabled", "multilingual_translation_enabled")

val schema: Map<String, Table> = mapOf(
    "user_recordings" to Table(star = recordingCols, touch = true,
        defaults = { recordingCols.associateWith { null } + mapOf("id" to Db.nextId("user_recordings"), "transcription_status" to "Uploading",
            "retry_count" to 0, "note_type" to "audio", "share_link_exists" to false, "updated_at" to now()) },
        unique = mapOf("unique_user_local_recording" to listOf("user_id", "local_recording_id"))),
    "recording_insights" to Table(star = listOf("id", "user_id", "local_recording_id", "insight_type", "content", "created_at", "target_language"),
        defaults = { mapOf("id" to Db.nextId("recording_insights"), "created_at" to now(), "target_language" to null, "content" to null) },
        unique = mapOf("recording_insights_unique" to listOf("user_id", "local_recording_id", "insight_type", "target_language"))),
    "user_stats" to Table(star = statsCols, unique = mapOf("user_stats_pkey" to listOf("user_id")),
        defaults = { mapOf("total_tokens_consumed" to 0, "prompt_tokens_consumed" to 0, "completion_tokens_consumed" to 0, "model_id" to 1,
            "recordings_count" to 0, "product_id" to null, "user_app_preference" to null, "auto_delete_audio" to false, "user_persona" to null,
            "speaker_detection_enabled" to false, "multilingual_translation_enabled" to false, "current_streak" to 0, "longest_streak" to 0,
            "last_app_open_timestamp" to null, "last_seen_app_version" to null) }),
    "user_profiles" to Table(unique = mapOf("user_profiles_pkey" to listOf("user_id"))),
    "app_remote_config" to Table(owner = null), "insight_prompts" to Table(owner = null),
    "openai_gpt_models" to Table(owner = null), "desktop_releases" to Table(owner = null),
    "favourite_insight_types" to Table(star = listOf("id", "user_id", "insight_type", "created_at"),
        defaults = { mapOf("id" to Db.nextId("favourite_insight_types"), "created_at" to now()) },
        unique = mapOf("favourite_insight_types_user_id_insight_type_key" to listOf("user_id", "insight_type"))),
    "note_feedback" to Table(star = listOf("local_recording_id", "target", "target_ref", "rating", "reasons", "comment"),
        defaults = { mapOf("id" to Db.nextId("note_feedback"), "created_at" to now(), "reasons" to emptyList<String>(), "comment" to null, "target_ref" to "") },
        unique = mapOf("note_feedback_unique" to listOf("user_id", "local_recording_id", "target", "target_ref"))),
    "ask_threads" to Table(star = listOf("id", "title", "scope", "origin", "origin_folder_id", "created_at", "updated_at"), touch = true),
    "ask_messages" to Table(star = listOf("id", "thread_id", "role", "content", "sources", "meta", "reply_to", "created_at")),
    "accounts" to Table(owner = "created_by_user_id", touch = true,
        defaults = { mapOf("id" to uuid(), "domain" to null, "industry" to null, "description" to null, "hubspot_company_id" to null,
            "archived_at" to null, "updated_at" to now(), "created_at" to now()) }),
    "call_links" to Table(owner = "recording_owner_id",
        defaults = { mapOf("id" to uuid(), "organization_id" to null, "account_id" to null, "account_resolution" to "unresolved",
            "resolution_confidence" to 0, "resolution_evidence" to emptyMap<String, Any>(), "participant_emails" to emptyList<String>(),
            "calendar_event_id" to null, "created_at" to now()) },
        unique = mapOf("call_links_owner_recording_key" to listOf("recording_owner_id", "local_recording_id"))),
    "calendar_events" to Table(), "calendar_nudges" to Table(), "integration_connections" to Table(),
    "organizations" to Table(owner = null), "organization_members" to Table(owner = null),
    "recording_shares" to Table(owner = null), "subscriptions" to Table(),
    "labels" to Table(defaults = { mapOf("id" to Db.nextId("labels"), "created_at" to now()) }),
    "recording_labels" to Table(defaults = { mapOf("id" to Db.nextId("recording_labels"), "created_at" to now()) }),
    "org_invites" to Table(owner = "invited_by"), "note_shares" to Table(), "person_shares" to Table(), "access_requests" to Table(owner = "owner_id"),
    "custom_prompts" to Table(defaults = { mapOf("id" to Db.nextId("custom_prompts"), "is_favourite" to false, "created_at" to now()) }),
)

/**
 * A table name not in the schema is accepted here as an empty table with a numeric id and
 * created_at, where PostgREST answers that the relation does not exist.
 */
fun tableOf(name: String) = schema[name] ?: Table(defaults = { mapOf("id" to Db.nextId(name), "created_at" to now()) })

/** The organizations the user owns or is an active member of. */
fun orgsOf(uid: String?): Set<String> = if (uid == null) emptySet() else synchronized(Db) {
    Db.rows("organizations").filter { it.str("owner_id") == uid }.mapNotNull { it.str("id") }.toSet() +
        Db.rows("organization_members").filter { it.str("user_id") == uid && it.str("status") == "active" }.mapNotNull { it.str("organization_id") }
}

/** Row-level security: which rows of a table the user may see and change. */
fun visible(table: String, row: JsonObject, uid: String?): Boolean = when (table) {
    "recording_shares" -> row.str("recording_owner_id") == uid || row.str("organization_id") in orgsOf(uid)
    "accounts" -> row.str("created_by_user_id") == uid || row.str("organization_id") in orgsOf(uid)
    "organizations", "organization_members" -> uid != null
    else -> tableOf(table).owner?.let { row.str(it) != null && row.str(it) == uid } ?: true
}

// ---------------------------------------------------------------- filters and values

fun cmp(a: JsonElement?, b: String): Int? {
    val s = (a as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content ?: return null
    s.toDoubleOrNull()?.let { x -> b.toDoubleOrNull()?.let { return x.compareTo(it) } }
    val ta = time(s); val tb = time(b)
    if (ta != null && tb != null) return ta.compareTo(tb)
    return s.compareTo(b)
}

fun time(s: String): Instant? = runCatching { Instant.parse(s) }.getOrNull()
    ?: runCatching { java.time.OffsetDateTime.parse(s.replace(' ', 'T')).toInstant() }.getOrNull()
    ?: runCatching { LocalDateTime.parse(s.replace(' ', 'T')).toInstant(ZoneOffset.UTC) }.getOrNull()
    ?: runCatching { LocalDate.parse(s).atStartOfDay().toInstant(ZoneOffset.UTC) }.getOrNull()

fun likeRegex(p: String, ci: Boolean) =
    Regex(p.split('%', '*').joinToString(".*") { Regex.escape(it) }, if (ci) setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL) else setOf(RegexOption.DOT_MATCHES_ALL))

fun unquote(s: String) = s.trim().removeSurrounding("\"")

fun test(v: JsonElement?, expr: String): Boolean {
    if (expr.startsWith("not.")) return !test(v, expr.removePrefix("not."))
    val op = expr.substringBefore('.'); val arg = expr.substringAfter('.', "")
    val isNull = v == null || v is JsonNull
    val text = (v as? JsonPrimitive)?.takeIf { !isNull }?.content
    return when (op) {
        "eq" -> !isNull && (cmp(v, arg) == 0 || text == arg)
        "neq" -> !isNull && cmp(v, arg) != 0
        "lt" -> (cmp(v, arg) ?: 0) < 0 && !isNull
        "lte" -> !isNull && (cmp(v, arg) ?: 1) <= 0
        "gt" -> !isNull && (cmp(v, arg) ?: 0) > 0
        "gte" -> !isNull && (cmp(v, arg) ?: -1) >= 0
        "is" -> when (arg) { "null" -> isNull; "true" -> text == "true"; "false" -> text == "false"; else -> false }
        "in" -> !isNull && arg.removePrefix("(").removeSuffix(")").split(',').map(::unquote).any { cmp(v, it) == 0 || it == text }
        "like" -> text != null && likeRegex(arg, false).matches(text)
        "ilike" -> text != null && likeRegex(arg, true).matches(text)
        else -> throw HttpError(400, obj("code" to "PGRST100", "message" to "unsupported operator $op", "details" to null, "hint" to null))
    }
}

private val reserved = setOf("select", "order", "limit", "offset", "on_conflict", "columns")

/**
 * The or and and parameters are read as column filters and end in a 400 for an unsupported
 * operator, unlike PostgREST, which evaluates them as logical groups.
 */
fun filtersOf(call: ApplicationCall): List<Pair<String, String>> =
    call.request.queryParameters.entries().filter { it.key !in reserved }.flatMap { e -> e.value.map { e.key to it } }

fun splitTop(s: String): List<String> {
    val out = mutableListOf<String>(); var depth = 0; val cur = StringBuilder()
    for (c in s) {
        when {
            c == '(' -> { depth++; cur.append(c) }
            c == ')' -> { depth--; cur.append(c) }
            c == ',' && depth == 0 -> { out += cur.toString(); cur.clear() }
            else -> cur.append(c)
        }
    }
    if (cur.isNotEmpty()) out += cur.toString()
    return out.map { it.trim() }.filter { it.isNotEmpty() }
}

/** The to-one embeds the client selects: (table, relation) -> target table and join columns. */
private val embeds = mapOf(
    ("user_stats" to "openai_gpt_models") to ("openai_gpt_models" to listOf("model_id" to "id")),
    ("recording_shares" to "user_recordings") to ("user_recordings" to listOf("recording_owner_id" to "user_id", "local_recording_id" to "local_recording_id")),
)

fun project(table: String, row: JsonObject, select: String?): JsonObject {
    if (select == null || select == "*") return tableOf(table).star?.let { cols -> JsonObject(cols.associateWith { row[it] ?: JsonNull }) } ?: row
    val out = LinkedHashMap<String, JsonElement>()
    for (item in splitTop(select)) {
        if (item == "*") { out.putAll(project(table, row, "*")); continue }
        val alias = item.substringBefore('(').substringBefore(':', "").takeIf { ':' in item.substringBefore('(') }
        val body = if (alias != null) item.substringAfter(':') else item
        if ('(' in body) {
            val rel = body.substringBefore('(').substringBefore('!')
            val inner = body.substringAfter('(').removeSuffix(")")
            val (target, on) = embeds[table to rel] ?: throw HttpError(400, obj("code" to "PGRST200",
                "message" to "Could not find a relationship between '$table' and '$rel' in the schema cache", "details" to null, "hint" to null))
            val hit = synchronized(Db) { Db.rows(target).find { t -> on.all { (l, f) -> row[l] != null && row[l] !is JsonNull && t[f] == row[l] } } }
            out[alias ?: rel] = hit?.let { project(target, it, inner) } ?: JsonNull
        } else {
            // Casts after :: are dropped and a -> path returns the whole column under the column's
            // name, while PostgREST casts the value and returns the JSON key under that key's
            // name.
            val col = body.substringBefore("::").substringBefore("->")
            out[alias ?: col] = row[col] ?: JsonNull
        }
    }
    return JsonObject(out)
}

fun sortRows(rows: List<JsonObject>, order: String?): List<JsonObject> {
    if (order.isNullOrBlank()) return rows
    val keys = order.split(',').map { it.split('.') }
    return rows.sortedWith { a, b ->
        for (k in keys) {
            val col = k[0]; val desc = "desc" in k; val nullsFirst = if ("nullsfirst" in k) true else if ("nullslast" in k) false else desc
            val av = a[col].takeIf { it != null && it !is JsonNull }; val bv = b[col].takeIf { it != null && it !is JsonNull }
            val c = when {
                av == null && bv == null -> 0
                av == null -> if (nullsFirst) -1 else 1
                bv == null -> if (nullsFirst) 1 else -1
                else -> (cmp(av, bv.jsonPrimitive.content) ?: 0).let { if (desc) -it else it }
            }
            if (c != 0) return@sortedWith c
        }
        0
    }
}

fun pgError(status: Int, code: String, message: String, details: String? = null) =
    HttpError(status, obj("code" to code, "message" to message, "details" to details, "hint" to null))

// ---------------------------------------------------------------- writes shared with the functions

fun defaultsFor(table: String, row: JsonObject, uid: String?): JsonObject {
    val t = tableOf(table)
    val base = t.defaults().toMutableMap<String, Any?>()
    if (t.owner != null && uid != null) base[t.owner] = uid
    return JsonObject(base.mapValues { j(it.value) } + row)
}

fun checkUnique(table: String, row: JsonObject, except: JsonObject? = null) {
    for ((name, cols) in tableOf(table).unique) {
        if (cols.any { row[it] == null || row[it] is JsonNull }) continue
        val clash = Db.rows(table).any { it !== except && cols.all { c -> it[c] == row[c] || (it[c] != null && cmp(it[c], row[c]!!.jsonPrimitive.content) == 0) } }
        if (clash) throw HttpError(409, obj("code" to "23505", "message" to "duplicate key value violates unique constraint \"$name\"",
            "details" to "Key (${cols.joinToString(", ")})=(${cols.joinToString(", ") { row[it]!!.jsonPrimitive.content }}) already exists.", "hint" to null))
    }
}

fun checkForeign(table: String, row: JsonObject) {
    val needsRecording = table in setOf("note_feedback", "recording_insights") && row["local_recording_id"] !is JsonNull && row["local_recording_id"] != null
    if (needsRecording && Db.rows("user_recordings").none { it.str("user_id") == row.str("user_id") && it.str("local_recording_id") == row.str("local_recording_id") })
        throw HttpError(409, obj("code" to "23503", "message" to "insert or update on table \"$table\" violates foreign key constraint \"${table}_recording_fkey\"",
            "details" to "Key (user_id, local_recording_id)=(${row.str("user_id")}, ${row.str("local_recording_id")}) is not present in table \"user_recordings\".", "hint" to null))
}

/** The tables whose (owner, local_recording_id) key references user_recordings ON DELETE CASCADE. */
private val cascades = mapOf("recording_insights" to "user_id", "note_feedback" to "user_id", "recording_shares" to "recording_owner_id",
    "note_shares" to "user_id", "person_shares" to "user_id", "access_requests" to "owner_id", "call_links" to "recording_owner_id")

private fun cascade(table: String, gone: List<JsonObject>) {
    if (table == "user_recordings") for (rec in gone) for ((t, owner) in cascades)
        Db.rows(t).removeAll { it.str(owner) == rec.str("user_id") && it.str("local_recording_id") == rec.str("local_recording_id") }
}

fun insertRow(table: String, row: JsonObject, uid: String?): JsonObject = synchronized(Db) {
    val full = defaultsFor(table, row, uid)
    checkForeign(table, full); checkUnique(table, full)
    Db.rows(table).add(full); Db.touch(); full
}

/** Replaces [old] by [old] + [patch] (and a fresh updated_at where the table keeps one). */
fun updateRow(table: String, old: JsonObject, patch: JsonObject): JsonObject = synchronized(Db) {
    var n = JsonObject(old + patch)
    if (tableOf(table).touch && "updated_at" !in patch) n = n.with("updated_at" to now())
    checkUnique(table, n, old)
    val rows = Db.rows(table); val i = rows.indexOfFirst { it === old }
    if (i >= 0) rows[i] = n
    Db.touch()
    n
}

// ---------------------------------------------------------------- routes

private suspend fun ApplicationCall.bodyJson(): JsonElement? = receiveText().takeIf { it.isNotBlank() }?.let { json.parseToJsonElement(it) }

private suspend fun ApplicationCall.answer(table: String, rows: List<JsonObject>, status: Int, write: Boolean) {
    val prefer = request.header("Prefer") ?: ""
    val single = request.header("Accept")?.contains("vnd.pgrst.object") == true
    // Without return=representation PostgREST answers PATCH and DELETE with 204, while here the
    // body is empty but the status stays 200.
    if (write && !prefer.contains("return=representation")) return respond(HttpStatusCode.fromValue(status))
    val out = rows.map { project(table, it, request.queryParameters["select"]) }
    if (single) {
        if (out.size != 1) throw HttpError(406, obj("code" to "PGRST116", "message" to "JSON object requested, multiple (or no) rows returned",
            "details" to "The result contains ${out.size} rows", "hint" to null))
        return reply(out[0], status)
    }
    // The range here always starts at 0, even after offset or a Range header, while PostgREST
    // reports the real first index.
    response.header("Content-Range", if (out.isEmpty()) "*/*" else "0-${out.size - 1}/*")
    reply(JsonArray(out), status)
}

private fun matching(call: ApplicationCall, table: String, uid: String?): List<JsonObject> {
    val filters = filtersOf(call)
    return synchronized(Db) { Db.rows(table).filter { r -> visible(table, r, uid) && filters.all { (c, e) -> test(r[c], e) } } }
}

fun Route.restRoutes() = route("/rest/v1") {
    post("/rpc/{fn}") {
        val uid = call.uid()
        val args = (call.bodyJson() as? JsonObject) ?: JsonObject(emptyMap())
        call.reply(Rpc.call(call.parameters["fn"]!!, args, uid))
    }
    route("/{table}") {
        fun ApplicationCall.table(): String = parameters["table"]!!.also {
            if (it.startsWith("auth.") || it.startsWith("_")) throw pgError(404, "42P01", "relation \"$it\" does not exist")
        }
        get {
            val table = call.table(); val uid = call.uid()
            var rows = sortRows(matching(call, table, uid), call.request.queryParameters["order"])
            call.request.queryParameters["offset"]?.toIntOrNull()?.let { rows = rows.drop(it) }
            // Only the start of the Range header is used here, while PostgREST also stops at its
            // end index.
            call.request.header("Range")?.substringBefore('-')?.toIntOrNull()?.let { rows = rows.drop(it) }
            call.request.queryParameters["limit"]?.toIntOrNull()?.let { rows = rows.take(it) }
            call.answer(table, rows, 200, false)
        }
        post {
            val table = call.table(); val uid = call.uid()
            val body = call.bodyJson()
            val items = (body as? JsonArray)?.map { it.jsonObject } ?: listOf(body!!.jsonObject)
            val prefer = call.request.header("Prefer") ?: ""
            val conflict = call.request.queryParameters["on_conflict"]?.split(',')?.map { it.trim() }
                ?: tableOf(table).unique.values.firstOrNull()?.takeIf { "resolution=" in prefer }
            val out = synchronized(Db) {
                items.mapNotNull { item ->
                    val owner = tableOf(table).owner
                    if (owner != null && schema.containsKey(table) && (uid == null || (item.str(owner) ?: uid) != uid))
                        throw pgError(403, "42501", "new row violates row-level security policy for table \"$table\"")
                    val full = defaultsFor(table, item, uid)
                    val old = conflict?.takeIf { cols -> cols.none { full[it] == null || full[it] is JsonNull } }?.let { cols ->
                        Db.rows(table).find { r -> cols.all { c -> r[c] == full[c] || (r[c] != null && cmp(r[c], full[c]!!.jsonPrimitive.content) == 0) } }
                    }
                    when {
                        old == null -> insertRow(table, item, uid)
                        prefer.contains("ignore-duplicates") -> null
                        prefer.contains("merge-duplicates") -> { checkForeign(table, full); updateRow(table, old, item) }
                        else -> { checkUnique(table, full); null }
                    }
                }
            }
            call.answer(table, out, 201, true)
        }
        patch {
            val table = call.table(); val uid = call.uid()
            val patch = call.bodyJson()!!.jsonObject
            val owner = tableOf(table).owner
            if (owner != null && patch.str(owner) != null && patch.str(owner) != uid) throw pgError(403, "42501", "new row violates row-level security policy for table \"$table\"")
            val out = synchronized(Db) { matching(call, table, uid).map { updateRow(table, it, patch) } }
            call.answer(table, out, 200, true)
        }
        delete {
            val table = call.table(); val uid = call.uid()
            val gone = synchronized(Db) { matching(call, table, uid).also { g -> Db.rows(table).removeAll { r -> g.any { it === r } }; cascade(table, g); Db.touch() } }
            call.answer(table, gone, 200, true)
        }
    }
}

// ---------------------------------------------------------------- seed rows

object Seed {
    fun fill() {
        if (Db.tables["app_remote_config"].isNullOrEmpty()) {
            val u = Settings.publicUrl
            val values = linkedMapOf("showHardPaywall" to "false", "hardPaywallDismissTimeoutSeconds" to "5",
                "freeUserMaxRecordingDurationSeconds" to "${Settings.freeFileCapSeconds}", "premiumUserMaxRecordingDurationSeconds" to "14400",
                "termsAndConditionsUrl" to "$u/pages/terms", "privacyPolicyUrl" to "$u/pages/privacy", "showCustomPaywall" to "false",
                "showWinbackOfferFlow" to "false", "hasRecordingAboveThreshold" to "false", "winbackOfferTimeThresholdMinutes" to "60",
                "winbackOfferMinCompletedRecordings" to "3", "freeUserMaxTotalRecordingDurationMinutes" to "300", "maxRetryCount" to "3",
                "desktopReviewUrl" to "$u/pages/review", "askVoiceInputEnabled" to "false", "tipsMaxPerSession" to "1",
                "sessionReplayConsentMode" to "off", "sessionReplaySampleRate" to "0")
            listOf("liveRecordingControlsEnabled", "noteScreenV2Enabled", "noteFeedbackEnabled", "homeTimelineV2", "askAnythingEnabled",
                "askHistorySyncEnabled", "recordingSheetV2Enabled", "typedNotesEnabled", "summaryProgressStepsEnabled", "noteLiveUpdatesEnabled",
                "speakerNamesUiEnabled", "shareSheetEnabled", "shareSheetAttendeesEnabled", "sharePeopleEnabled", "shareAccessV2Enabled",
                "sharedWithMeEnabled", "foldersV2", "newUserTipsEnabled", "recordingsDeltaSync", "lazyTranscripts").forEach { values[it] = "true" }
            Db.tables["app_remote_config"] = values.entries.mapIndexed { i, (k, v) ->
                obj("id" to i + 1, "config_name" to k, "config_value" to v, "description" to "stand-in default") }.toMutableList()
        }
        if (Db.tables["openai_gpt_models"].isNullOrEmpty())
            Db.tables["openai_gpt_models"] = mutableListOf(obj("id" to 1, "model_id" to "standin-extractive"))
        if (Db.tables["insight_prompts"].isNullOrEmpty())
            Db.tables["insight_prompts"] = listOf("summary" to "Summarise the note.", "key_points" to "List the key points.",
                "action_items" to "List the action items.").mapIndexed { i, (t, p) ->
                obj("id" to i + 1, "insight_type" to t, "prompt_text" to p, "system_message" to "You write $t for a meeting note.") }.toMutableList()
    }
}
