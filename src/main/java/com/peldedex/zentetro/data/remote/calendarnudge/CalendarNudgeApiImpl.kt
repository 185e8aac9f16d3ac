/*
 * Reads calendar nudges from Supabase and marks them acted, turning private row classes into the
 * domain CalendarNudge. getById reads the calendar_nudges table, while getByCalendarEventId builds
 * a nudge from a calendar_events row. Both then make a second query to the accounts table for the
 * account name, and both parse timestamp strings so that a bad value becomes null. markActed
 * writes a status and a time back to calendar_nudges.
 */
package com.peldedex.zentetro.data.remote.calendarnudge

import com.peldedex.zentetro.domain.model.calendarnudge.CalendarNudge
import com.peldedex.zentetro.domain.repository.remote.CalendarNudgeApi
import io.github.aakira.napier.Napier
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import java.util.concurrent.CancellationException
import kotlin.time.Clock
import kotlin.time.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Supabase-backed [CalendarNudgeApi]. All the snake_case DTOs stay private
 * to this class; the domain never sees them.
 *
 * getByCalendarEventId and markActed log failures via Napier and degrade to
 * null / no-op; accountName degrades to null silently. The getById
 * not-found case is communicated via `null`.
 */
class CalendarNudgeApiImpl(
    private val supabase: SupabaseClient,
) : CalendarNudgeApi {

    /**
     * Each field after id defaults to null, so a row that lacks one of the selected columns still
     * decodes.
     */
    @Serializable
    private data class NudgeRow(
        val id: String,
        @SerialName("calendar_event_id") val calendarEventId: String? = null,
        @SerialName("account_id") val accountId: String? = null,
        @SerialName("meeting_title") val meetingTitle: String? = null,
        @SerialName("starts_at") val startsAt: String? = null,
        @SerialName("ends_at") val endsAt: String? = null,
        @SerialName("ends_at_grace_sec") val endsAtGraceSec: Int? = null,
        val status: String? = null,
    )

    /**
     * The calendar_events columns are named differently (subject, start_at, end_at), so
     * getByCalendarEventId maps them by hand onto the same domain fields that NudgeRow fills.
     */
    @Serializable
    private data class CalEventRow(
        val id: String,
        val subject: String? = null,
        @SerialName("start_at") val startAt: String? = null,
        @SerialName("end_at") val endAt: String? = null,
        @SerialName("ends_at_grace_sec") val endsAtGraceSec: Int? = null,
        @SerialName("account_id") val accountId: String? = null,
        val status: String? = null,
    )

    @Serializable
    private data class AccountNameRow(val name: String? = null)

    /**
     * Unlike getByCalendarEventId, this method catches nothing, so errors from the query or from
     * decoding reach the caller. Errors in the account lookup still become a null name.
     */
    override suspend fun getById(nudgeId: String): CalendarNudge? {
        val row = supabase.from("calendar_nudges")
            .select(
                columns = Columns.raw(
                    "id, calendar_event_id, account_id, meeting_title, " +
                        "starts_at, ends_at, ends_at_grace_sec, status"
                ),
            ) {
                filter { eq("id", nudgeId) }
                // With at most one row requested, an id that matches nothing decodes to null and
                // the method returns early.
                limit(1)
            }
            .decodeSingleOrNull<NudgeRow>() ?: return null

        return CalendarNudge(
            nudgeId = row.id,
            calendarEventId = row.calendarEventId,
            accountId = row.accountId,
            meetingTitle = row.meetingTitle,
            startsAt = row.startsAt.toInstantOrNull(),
            endsAt = row.endsAt.toInstantOrNull(),
            endsAtGraceSec = row.endsAtGraceSec,
            accountName = accountName(row.accountId),
            status = row.status,
        )
    }

    override suspend fun getByCalendarEventId(calendarEventId: String): CalendarNudge? {
        // Errors from the query, from decoding or from building the nudge are caught here, logged
        // once in onFailure and turned into null.
        return runCatching {
            val row = supabase.from("calendar_events")
                .select(
                    columns = Columns.raw(
                        "id, subject, start_at, end_at, ends_at_grace_sec, account_id, status"
                    ),
                ) {
                    filter { eq("id", calendarEventId) }
                    limit(1)
                }
                .decodeSingleOrNull<CalEventRow>() ?: return@runCatching null

            CalendarNudge(
                // Synthetic id derived from the calendar event id.
                nudgeId = "calevt:${row.id}",
                calendarEventId = row.id,
                accountId = row.accountId,
                meetingTitle = row.subject,
                startsAt = row.startAt.toInstantOrNull(),
                endsAt = row.endAt.toInstantOrNull(),
                endsAtGraceSec = row.endsAtGraceSec,
                accountName = accountName(row.accountId),
                status = row.status,
            )
        }.onFailure { e ->
            Napier.e("CalendarNudgeApi.getByCalendarEventId failed for $calendarEventId", e)
        }.getOrNull()
    }

    /**
     * The update sets both columns in one request. nudge_acted_at holds the current instant as its
     * ISO-8601 string.
     */
    override suspend fun markActed(nudgeId: String) {
        try {
            supabase.from("calendar_nudges").update({
                set("status", "acted")
                set("nudge_acted_at", Clock.System.now().toString())
            }) {
                filter { eq("id", nudgeId) }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Napier.e("CalendarNudgeApi.markActed failed for $nudgeId", e)
        }
    }

    private suspend fun accountName(accountId: String?): String? {
        // A null, empty or whitespace-only id skips the network query entirely.
        if (accountId.isNullOrBlank()) return null

        // A failed query and a row with no name both give null, so the caller still builds its
        // nudge, just without an account name.
        return runCatching {
            supabase.from("accounts")
                .select(columns = Columns.raw("name")) {
                    filter { eq("id", accountId) }
                    limit(1)
                }
                .decodeSingleOrNull<AccountNameRow>()?.name
        }.getOrNull()
    }

    // ISO-8601 string → kotlin.time.Instant. Returns null on parse failure
    // rather than throwing.
    private fun String?.toInstantOrNull(): Instant? =
        this?.let { runCatching { Instant.parse(it) }.getOrNull() }
}
