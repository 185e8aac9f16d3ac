@file:JvmName("CurrentCalendarEventKt")

package com.peldedex.zentetro.domain.model.calendar

import kotlin.time.Duration
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlin.time.Instant

/**
 * How early before a meeting's scheduled start it already counts as current.
 */
val CURRENT_EVENT_LEAD: Duration = 10.minutes

/**
 * How far back a start counts as "happening now".
 */
val CURRENT_EVENT_LOOKBACK: Duration = 6.hours

/**
 * Picks the event to show (if any): not all-day, not cancelled, with now no earlier than
 * [CURRENT_EVENT_LEAD] before its start and no later than its end plus its grace. If several
 * match, the latest-starting wins. No [endAt] means we can't bound it to "now": not current.
 */
fun selectCurrentEvent(rows: List<CalendarEventCandidate>, now: Instant): CurrentCalendarEvent? {
    val row = rows
        .filter { row ->
            val end = row.endAt ?: return@filter false
            // Status is compared case-insensitively, and a null status never counts as cancelled.
            !row.isAllDay && !row.status.equals("cancelled", ignoreCase = true) &&
                now >= row.startAt - CURRENT_EVENT_LEAD &&
                now <= end + (row.endsAtGraceSec ?: 0).seconds
        }
        .maxByOrNull { it.startAt }
        ?: return null
    // The raw endAt is returned without the grace added; the grace only widens the match window.
    return CurrentCalendarEvent(row.id, row.subject, row.startAt, row.endAt, row.attendees)
}

/**
 * Parses a JSON array of attendees into [EventAttendee]s, dropping resources (`type` "resource").
 * Tolerant of malformed entries: entries that aren't objects or carry neither a name nor an email
 * are skipped rather than throwing.
 */
fun parseEventAttendees(json: JsonElement?): List<EventAttendee> {
    val array = json as? JsonArray ?: return emptyList()
    return array.mapNotNull { element ->
        val obj = element as? JsonObject ?: return@mapNotNull null
        // Resources are dropped before the name and email check, so a named room still does not
        // appear.
        if (obj.contentOf("type").equals("resource", ignoreCase = true)) return@mapNotNull null
        val name = obj.contentOf("name")
        val email = obj.contentOf("email")
        if (name == null && email == null) null else EventAttendee(name, email)
    }
}

/**
 * The "with <name> +N" chip content: the first label any attendee can supply (first word of the
 * display name, else the email's local part), plus the number of other attendees. Returns null
 * when no attendee can supply a label.
 */
fun attendeeChipLabel(attendees: List<EventAttendee>): Pair<String, Int>? {
    // An attendee with a blank name falls back to its email. Someone with neither field is passed
    // over, and the next attendee's label is used instead.
    val first = attendees.firstNotNullOfOrNull { a ->
        a.name?.trim()?.split(Regex("\\s+"))?.firstOrNull()?.takeIf(String::isNotEmpty)
            ?: a.email?.substringBefore('@')?.trim()?.takeIf(String::isNotEmpty)
    } ?: return null
    // The count excludes whichever attendee was counted as the first entry in the list, not
    // necessarily the one that supplied the label; the floor at 0 only matters for an empty list,
    // which has already returned null.
    return first to (attendees.size - 1).coerceAtLeast(0)
}

/** A primitive's trimmed content, or null when the key is absent, a JSON null, or blank. */
private fun JsonObject.contentOf(key: String): String? =
    (this[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.contentOrNull?.trim()
        ?.takeIf { it.isNotEmpty() }
