/*
 * Looks up the calendar event happening now for the current user. It returns null when there is no
 * user id or when a lookup throws an exception other than cancellation.
 */
package com.peldedex.zentetro.domain.usecase.calendar

import com.peldedex.zentetro.domain.model.calendar.CurrentCalendarEvent
import com.peldedex.zentetro.domain.repository.remote.CalendarEventApi
import com.peldedex.zentetro.domain.usecase.features.account.GetUserIdUseCase
import java.util.concurrent.CancellationException
import kotlin.time.Clock
import kotlin.time.Instant

class GetCurrentCalendarEventUseCase(
    private val api: CalendarEventApi,
    private val getUserId: GetUserIdUseCase,
    private val now: () -> Instant = { Clock.System.now() }
) {
    suspend operator fun invoke(): CurrentCalendarEvent? = try {
        val userId = getUserId(Unit).getOrNull() ?: return null
        api.currentEvent(userId, now())
    } catch (e: CancellationException) {
        // Cancellation must propagate rather than become a null result.
        throw e
    } catch (e: Exception) {
        null
    }
}
