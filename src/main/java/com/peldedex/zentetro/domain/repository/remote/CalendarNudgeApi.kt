/*
 * Declares nudge lookups by nudge id or calendar event id, each possibly null, and a call to mark
 * a nudge acted on.
 */
package com.peldedex.zentetro.domain.repository.remote

import com.peldedex.zentetro.domain.model.calendarnudge.CalendarNudge

interface CalendarNudgeApi {
    suspend fun getById(nudgeId: String): CalendarNudge?
    suspend fun getByCalendarEventId(calendarEventId: String): CalendarNudge?
    suspend fun markActed(nudgeId: String)
}
