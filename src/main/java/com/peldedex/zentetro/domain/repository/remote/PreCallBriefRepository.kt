/*
 * Looks up an optional pre-call brief by calendar event id.
 */
package com.peldedex.zentetro.domain.repository.remote

import com.peldedex.zentetro.domain.model.calendarnudge.PreCallBrief

interface PreCallBriefRepository {
    suspend fun getPreCallBrief(calendarEventId: String): PreCallBrief?
}
