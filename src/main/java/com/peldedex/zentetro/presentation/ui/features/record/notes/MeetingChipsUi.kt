package com.peldedex.zentetro.presentation.ui.features.record.notes

import kotlin.time.Instant

/**
 * Chip data for a matched meeting event. [attendeeName] is an attendee's display name, or null when
 * there is none to show. [extraAttendees] is the count of further attendees ("+N").
 */
data class MeetingChipsUi(
    val eventId: String,
    val subject: String?,
    val startAt: Instant,
    val attendeeName: String?,
    val extraAttendees: Int,
)
