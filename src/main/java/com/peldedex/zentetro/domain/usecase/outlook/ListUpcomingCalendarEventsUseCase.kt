/*
 * Fetches a user's upcoming calendar events, passing the organization id through even when it is
 * null.
 */
package com.peldedex.zentetro.domain.usecase.outlook

import com.peldedex.zentetro.domain.model.outlook.UpcomingCalendarEvent
import com.peldedex.zentetro.domain.repository.remote.CalendarEventApi

class ListUpcomingCalendarEventsUseCase(
    private val api: CalendarEventApi,
) {
    /**
     * The limit defaults to 3 and is forwarded as is, with no clamping or filtering here.
     */
    suspend operator fun invoke(
        orgId: String?,
        userId: String,
        limit: Int = 3,
    ): List<UpcomingCalendarEvent> = api.listUpcoming(orgId, userId, limit)
}
