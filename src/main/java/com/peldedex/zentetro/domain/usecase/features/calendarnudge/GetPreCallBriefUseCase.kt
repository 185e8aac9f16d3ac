package com.peldedex.zentetro.domain.usecase.features.calendarnudge

import com.peldedex.zentetro.domain.model.calendarnudge.PreCallBrief
import com.peldedex.zentetro.domain.repository.remote.PreCallBriefRepository

/**
 * Loads the pre-call brief for a calendar event.
 */
class GetPreCallBriefUseCase(
    private val repository: PreCallBriefRepository
) {
    /**
     * @param calendarEventId the identity of the calendar event the user is recording under, if any
     * @return the brief, or null when [calendarEventId] is absent or blank; otherwise whatever the
     *   repository returns.
     */
    suspend operator fun invoke(calendarEventId: String?): PreCallBrief? {
        // Whitespace-only ids also return null without calling the repository. Past this check the
        // id is smart-cast to a non-null String.
        if (calendarEventId.isNullOrBlank()) return null
        return repository.getPreCallBrief(calendarEventId)
    }
}
