/*
 * Declares remote reads of calendar events: upcoming events with a limit that defaults to 3 and an
 * optional organization id, plus a nullable current event for a user at a given instant.
 */
package com.peldedex.zentetro.domain.repository.remote

import com.peldedex.zentetro.domain.model.calendar.CurrentCalendarEvent
import com.peldedex.zentetro.domain.model.outlook.UpcomingCalendarEvent
import kotlin.time.Instant

interface CalendarEventApi {

    suspend fun listUpcoming(
        orgId: String?,
        userId: String,
        limit: Int = 3,
    ): List<UpcomingCalendarEvent>

    suspend fun currentEvent(userId: String, now: Instant): CurrentCalendarEvent?
}
