package com.peldedex.zentetro.data.remote.outlook

import com.peldedex.zentetro.domain.model.calendar.CurrentCalendarEvent
import com.peldedex.zentetro.domain.model.calendar.EventAttendee
import com.peldedex.zentetro.domain.model.outlook.UpcomingCalendarEvent
import com.peldedex.zentetro.domain.repository.remote.CalendarEventApi
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import kotlin.time.Duration.Companion.seconds
import kotlin.time.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/** Reads the user's synced events from `calendar_events`. */
class CalendarEventApiImpl(private val supabase: SupabaseClient) : CalendarEventApi {

    /** The next events from now on; each account name is read from `accounts` by the event's account id. */
    override suspend fun listUpcoming(orgId: String?, userId: String, limit: Int): List<UpcomingCalendarEvent> {
        val rows = supabase.from(TABLE)
            .select(Columns.list("id", "subject", "start_at", "account_id")) {
                filter {
                    eq("user_id", userId)
                    // Without orgId, the user's events from every organization are listed.
                    if (orgId != null) eq("organization_id", orgId)
                    // Events that started before now are left out, including ones still running.
                    gte("start_at", now().toString())
                }
                order("start_at", Order.ASCENDING)
                limit(limit.toLong())
            }
            .decodeList<UpcomingRow>()
        // When no row has an account id, the second query is skipped and every name is null.
        val accountIds = rows.mapNotNull { it.accountId }.distinct()
        val names = if (accountIds.isEmpty()) emptyMap() else supabase.from("accounts")
            .select(Columns.list("id", "name")) { filter { isIn("id", accountIds) } }
            .decodeList<AccountName>()
            .associate { it.id to it.name }
        // Rows whose start_at does not parse are dropped, so fewer than [limit] events can come
        // back. An account id with no matching account gives a null name.
        return rows.mapNotNull { row ->
            val start = instantOrNull(row.startAt) ?: return@mapNotNull null
            UpcomingCalendarEvent(row.id, row.subject, start, row.accountId?.let(names::get))
        }
    }

    /**
     * The latest started event that is still running at [now], its grace time included. All-day
     * and cancelled events are skipped.
     */
    override suspend fun currentEvent(userId: String, now: Instant): CurrentCalendarEvent? =
        supabase.from(TABLE)
            .select(Columns.raw("id, subject, start_at, end_at, ends_at_grace_sec, is_all_day, status, attendees")) {
                filter {
                    eq("user_id", userId)
                    lte("start_at", now.toString())
                }
                // Newest start first, so firstOrNull picks the most recently started event that
                // still qualifies.
                order("start_at", Order.DESCENDING)
                // Only the ten latest started events are checked. A long event followed by ten
                // later starts is not found even while it runs.
                limit(RECENT_STARTED.toLong())
            }
            .decodeList<CurrentRow>()
            .firstOrNull { row ->
                val end = instantOrNull(row.endAt)
                // An event ending at 10:00 with 300 s grace counts as running until just before
                // 10:05. A missing or unparseable end never qualifies, and a missing grace counts
                // as zero.
                !row.isAllDay && row.status != CANCELLED &&
                    end != null && now < end + (row.endsAtGraceSec ?: 0).seconds
            }
            ?.let { row ->
                CurrentCalendarEvent(
                    id = row.id,
                    subject = row.subject,
                    startAt = instantOrNull(row.startAt) ?: return@let null,
                    endAt = instantOrNull(row.endAt),
                    attendees = attendeesOf(row.attendees),
                )
            }

    private fun now(): Instant = kotlin.time.Clock.System.now()

    @Serializable
    private data class AccountName(val id: String, val name: String)

    @Serializable
    private data class UpcomingRow(
        val id: String,
        val subject: String? = null,
        @SerialName("start_at") val startAt: String,
        @SerialName("account_id") val accountId: String? = null,
    )

    @Serializable
    private data class CurrentRow(
        val id: String,
        val subject: String? = null,
        @SerialName("start_at") val startAt: String,
        @SerialName("end_at") val endAt: String? = null,
        @SerialName("ends_at_grace_sec") val endsAtGraceSec: Int? = null,
        @SerialName("is_all_day") val isAllDay: Boolean = false,
        val status: String? = null,
        val attendees: JsonElement? = null,
    )

    private companion object {
        const val TABLE = "calendar_events"
        const val CANCELLED = "cancelled"
        const val RECENT_STARTED = 10

        // Missing or unparseable text gives null instead of throwing.
        fun instantOrNull(value: String?): Instant? = value?.let { runCatching { Instant.parse(it) }.getOrNull() }

        /** `[{name, email, type}]`; entries without a name and an email are dropped. */
        fun attendeesOf(json: JsonElement?): List<EventAttendee> =
            (json as? JsonArray).orEmpty().mapNotNull { element ->
                val obj = element as? JsonObject ?: return@mapNotNull null
                // Blank text, JSON null and non-primitive values all count as absent.
                val name = (obj["name"] as? JsonPrimitive)?.contentOrNull?.takeIf { it.isNotBlank() }
                val email = (obj["email"] as? JsonPrimitive)?.contentOrNull?.takeIf { it.isNotBlank() }
                if (name == null && email == null) null else EventAttendee(name, email)
            }
    }
}
