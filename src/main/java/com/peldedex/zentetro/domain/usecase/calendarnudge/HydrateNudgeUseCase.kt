/*
 * Fetches one nudge by id, picking the lookup from the id's prefix.
 */
package com.peldedex.zentetro.domain.usecase.calendarnudge

import com.peldedex.zentetro.domain.model.calendarnudge.CalendarNudge
import com.peldedex.zentetro.domain.repository.remote.CalendarNudgeApi

class HydrateNudgeUseCase(
    private val api: CalendarNudgeApi,
) {
    suspend operator fun invoke(id: String): CalendarNudge? {
        return if (id.startsWith("calevt:")) {
            // The prefix is stripped first, so "calevt:42" queries event id "42".
            api.getByCalendarEventId(id.removePrefix("calevt:"))
        } else {
            api.getById(id)
        }
    }
}
