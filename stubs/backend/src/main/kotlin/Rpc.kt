package standin

import kotlinx.serialization.json.*
import java.time.LocalDate
import java.time.ZoneOffset

/** The 13 PostgREST functions the client calls (POST /rest/v1/rpc/<name>). */
object Rpc {
    private val counterTypes = listOf("ai_powered_recordings", "recording_minutes", "audio_imports", "share_to_app_imports")
    // The app's TierLimits figures, which its paywall and limit checks show.
    private val freeLimits = mapOf("ai_powered_recordings" to 3.0, "recording_minutes" to 100.0, "audio_imports" to 3.0, "share_to_app_imports" to 3.0)
    private const val PRO_LIMIT = 1_000_000.0

    fun subscribed(uid: String?): Boolean = uid != null && synchronized(Db) {
        Db.rows("subscriptions").any { it.str("user_id") == uid && it.str("status") in setOf("active", "trialing") }
    }

    private fun self(uid: String?, args: JsonObject, key: String = "p_user_id"): String {
        if (uid == null) throw pgError(401, "42501", "permission denied: sign in first")
        val p = args.str(key) ?: uid
        if (p != uid) throw pgError(403, "42501", "permission denied for another user")
        return uid
    }

    /** The user's counters for the current calendar month (UTC), created or rolled over on demand. */
    private fun counters(uid: String, isPro: Boolean? = null): List<JsonObject> = synchronized(Db) {
        val start = LocalDate.now(ZoneOffset.UTC).withDayOfMonth(1)
        val ps = start.atStartOfDay().toInstant(ZoneOffset.UTC).toString(); val pe = start.plusMonths(1).atStartOfDay().toInstant(ZoneOffset.UTC).toString()
        val pro = isPro ?: subscribed(uid)
        val rows = Db.rows("usage_counters")
        counterTypes.map { type ->
            val limit = if (pro) PRO_LIMIT else freeLimits[type]!!
            val old = rows.find { it.str("user_id") == uid && it.str("counter_type") == type }
            val fresh = obj("user_id" to uid, "counter_type" to type, "used" to 0.0, "tier_limit" to limit, "period_start" to ps, "period_end" to pe)
            when {
                old == null -> fresh.also { rows.add(it) }
                old.str("period_start") != ps -> fresh.also { rows[rows.indexOf(old)] = it }
                isPro != null && old.str("tier_limit")?.toDouble() != limit -> old.with("tier_limit" to limit).also { rows[rows.indexOf(old)] = it }
                else -> old
            }
        }.also { Db.touch() }
    }

    private fun wire(c: JsonObject) = JsonObject(c - "user_id")

    private fun stats(uid: String, change: (JsonObject) -> Map<String, Any?>) = synchronized(Db) {
        val row = Db.rows("user_stats").find { it.str("user_id") == uid } ?: insertRow("user_stats", obj("user_id" to uid), uid)
        updateRow("user_stats", row, JsonObject(change(row).mapValues { j(it.value) }))
    }

    fun recording(uid: String, local: String?): JsonObject? = synchronized(Db) {
        Db.rows("user_recordings").find { it.str("user_id") == uid && it.str("local_recording_id") == local }
    }

    fun call(fn: String, a: JsonObject, uid: String?): JsonElement = when (fn) {
        "get_usage_counters" -> JsonArray(counters(self(uid, a)).map(::wire))
        // The tier comes from the server's own subscription record, not from the client's p_is_pro.
        "initialize_usage_counters" -> { counters(self(uid, a), subscribed(uid)); JsonNull }
        "increment_usage" -> {
            val u = self(uid, a); val type = a.str("p_counter_type") ?: ""
            if (type !in counterTypes) throw pgError(400, "22023", "unknown counter type $type")
            counters(u)
            val row = synchronized(Db) {
                val rows = Db.rows("usage_counters"); val old = rows.first { it.str("user_id") == u && it.str("counter_type") == type }
                old.with("used" to (old.str("used")!!.toDouble() + (a.str("p_amount")?.toDouble() ?: 1.0))).also { rows[rows.indexOf(old)] = it; Db.touch() }
            }
            JsonArray(listOf(wire(row)))
        }
        "mark_recording_ai_powered" -> {
            val u = self(uid, a)
            synchronized(Db) {
                val rows = Db.rows("ai_powered_recordings")
                if (rows.none { it.str("user_id") == u && it.str("recording_id") == a.str("p_recording_id") }) {
                    rows.add(obj("user_id" to u, "recording_id" to a.long("p_recording_id"), "marked_at" to now())); Db.touch()
                    // The app counts the recording locally only; the server's counter is what a restart syncs back.
                    call("increment_usage", obj("p_counter_type" to "ai_powered_recordings"), u)
                }
            }
            JsonNull
        }
        "get_my_recording_limits" -> {
            val u = self(uid, a)
            val pro = subscribed(u)
            JsonArray(listOf(obj("plan" to if (pro) "pro" else "free", "file_cap_seconds" to if (pro) null else Settings.freeFileCapSeconds,
                "trial_remaining_seconds" to null)))
        }
        "increment_user_recordings_count", "decrement_user_recordings_count" -> {
            val d = if (fn.startsWith("inc")) 1 else -1
            stats(self(uid, a)) { mapOf("recordings_count" to maxOf(0, (it.long("recordings_count") ?: 0) + d)) }; JsonNull
        }
        "increment_user_token_consumption" -> {
            stats(self(uid, a)) { r ->
                listOf("prompt" to "p_prompt_tokens", "completion" to "p_completion_tokens", "total" to "p_total_tokens")
                    .associate { (k, p) -> "${k}_tokens_consumed" to (r.long("${k}_tokens_consumed") ?: 0) + (a.long(p) ?: 0) }
            }; JsonNull
        }
        "delete_user_edge_function" -> {
            val u = self(uid, a)
            synchronized(Db) {
                Db.tables.forEach { (t, rows) -> if (!t.startsWith("auth.")) rows.removeIf { r -> listOf("user_id", "recording_owner_id", "owner_id", "created_by_user_id").any { r.str(it) == u } } }
            }
            Auth.deleteUser(u)
            Objects.dir(u).deleteRecursively()
            JsonNull
        }
        "request_full_transcription" -> {
            val u = self(uid, a)
            val rec = recording(u, a.str("p_local_recording_id"))
            JsonPrimitive(when {
                rec == null || rec.str("partial_reason") == null -> "not_partial"
                rec.str("audio_deleted_at") != null || !Objects.file(u, rec.str("file_name") ?: "").exists() -> "audio_deleted"
                rec.str("transcription_status") in setOf("Analysing", "Transcribing") -> "already_running"
                !subscribed(u) -> "upgrade_required"
                else -> { Transcriber.start(u, rec.str("local_recording_id")!!.toInt(), rec.str("file_name")!!, emptyMap(), full = true); "queued" }
            })
        }
        "link_orphan_call_to_account" -> {
            val u = self(uid, a)
            synchronized(Db) {
                val local = a.long("p_local_recording_id")
                val link = Db.rows("call_links").find { it.str("recording_owner_id") == u && it.long("local_recording_id") == local }
                    ?: insertRow("call_links", obj("recording_owner_id" to u, "local_recording_id" to local), u)
                val prior = link.str("account_resolution")
                val acc = Db.rows("accounts").find { it.str("id") == a.str("p_account_id") && visible("accounts", it, u) }
                    ?: throw pgError(404, "P0002", "account not found")
                val n = updateRow("call_links", link, obj("account_id" to acc.str("id"), "organization_id" to acc.str("organization_id"),
                    "account_resolution" to "manual", "resolution_confidence" to 1, "resolution_evidence" to obj("reason" to a.str("p_reason"))))
                obj("ok" to true, "call_id" to n.str("id"), "account_id" to acc.str("id"), "prior_resolution" to prior)
            }
        }
        "get_recording_attendees" -> {
            val u = self(uid, a)
            val ids = a["p_local_recording_ids"]?.jsonArray?.map { it.jsonPrimitive.content }?.toSet() ?: emptySet()
            val me = Auth.user(u)?.str("email")
            synchronized(Db) {
                JsonArray(Db.rows("call_links").filter { it.str("recording_owner_id") == u && it.str("local_recording_id") in ids }.flatMap { link ->
                    val event = Db.rows("calendar_events").find { it.str("id") == link.str("calendar_event_id") }
                    val people = event?.get("attendees")?.jsonArray?.map { it.jsonObject }
                        ?: link["participant_emails"]?.jsonArray?.map { obj("email" to it.jsonPrimitive.content) } ?: emptyList()
                    people.mapIndexed { i, p ->
                        obj("local_recording_id" to link.long("local_recording_id"), "email" to p.str("email"), "name" to p.str("name"),
                            "role" to (if (p.str("type") == "organizer") "organizer" else "attendee"),
                            "is_self" to p.str("email").equals(me, true), "position" to i)
                    }
                })
            }
        }
        "get_pre_call_context" -> {
            val u = self(uid, a)
            val eventId = a.str("p_calendar_event_id"); val limit = a.long("p_limit")?.toInt() ?: 3
            synchronized(Db) {
                val event = Db.rows("calendar_events").find { it.str("id") == eventId }
                val subject = event?.str("subject")
                val links = Db.rows("call_links").filter { l -> l.str("recording_owner_id") == u &&
                    (l.str("calendar_event_id") == eventId || (event?.str("account_id") != null && l.str("account_id") == event.str("account_id"))) }
                    .map { it to (if (it.str("calendar_event_id") == eventId) "calendar_event" else "account") }
                val bySubject = if (subject == null) emptyList() else Db.rows("user_recordings")
                    .filter { it.str("user_id") == u && it.str("display_name").equals(subject, true) && links.none { l -> l.first.long("local_recording_id") == it.long("local_recording_id") } }
                    .map { obj("recording_owner_id" to u, "local_recording_id" to it.long("local_recording_id")) to "title" }
                JsonArray((links + bySubject).map { (l, by) ->
                    val rec = recording(u, l.str("local_recording_id"))
                    obj("recording_owner_id" to u, "local_recording_id" to l.long("local_recording_id"), "calendar_event_id" to l.str("calendar_event_id"),
                        "account_id" to l.str("account_id"), "matched_by" to by, "recorded_at" to rec?.str("date_time"))
                }.sortedByDescending { it.str("recorded_at") ?: "" }.take(limit))
            }
        }
        else -> throw pgError(404, "PGRST202", "Could not find the function public.$fn in the schema cache")
    }
}
