/*
 * Builds serializable snapshots of meeting-widget data from three situations: signed out, signed
 * in with no calendar, or a list of upcoming calendar events. Each factory stamps the snapshot
 * with the time the caller passes in.
 */
package com.peldedex.zentetro.domain.model.widget

import com.peldedex.zentetro.domain.model.outlook.UpcomingCalendarEvent
import kotlinx.serialization.Serializable

/**
 * Point-in-time snapshot of upcoming meetings for the meeting widget.
 * Blank subjects are stored as null.
 */
@Serializable
data class MeetingWidgetSnapshot(
    val signedIn: Boolean,
    val hasCalendar: Boolean,
    val meetings: List<MeetingWidgetEvent> = emptyList(),
    val fetchedAtEpochMs: Long,
) {
    companion object {
        /**
         * Both flags are false here and meetings stay empty, so the snapshot carries only its
         * time.
         */
        fun signedOut(nowEpochMs: Long) = MeetingWidgetSnapshot(
            signedIn = false,
            hasCalendar = false,
            fetchedAtEpochMs = nowEpochMs,
        )

        fun noCalendar(nowEpochMs: Long) = MeetingWidgetSnapshot(
            signedIn = true,
            hasCalendar = false,
            fetchedAtEpochMs = nowEpochMs,
        )

        /**
         * Keeps the events' order. A subject of "   " becomes a null title, and each event's
         * account name becomes its company name.
         */
        fun of(events: List<UpcomingCalendarEvent>, nowEpochMs: Long) = MeetingWidgetSnapshot(
            signedIn = true,
            hasCalendar = true,
            meetings = events.map { event ->
                MeetingWidgetEvent(
                    id = event.id,
                    title = event.subject?.takeIf { it.isNotBlank() },
                    startAtEpochMs = event.startAt.toEpochMilliseconds(),
                    companyName = event.accountName,
                )
            },
            fetchedAtEpochMs = nowEpochMs,
        )
    }
}
