package com.peldedex.zentetro.presentation.ui.features.record

import com.peldedex.zentetro.domain.model.calendar.CurrentCalendarEvent
import com.peldedex.zentetro.domain.usecase.calendar.GetCurrentCalendarEventUseCase

/**
 * Resolves the calendar event that is current at the moment of the call.
 */
internal class RecordViewModelNotesSessionClosure(
    private val getCurrentCalendarEvent: GetCurrentCalendarEventUseCase,
) : suspend () -> CurrentCalendarEvent? {
    /**
     * Calls the use case afresh on every invocation, so no event is cached; null passes through
     * when no event is current.
     */
    override suspend fun invoke(): CurrentCalendarEvent? =
        getCurrentCalendarEvent()
}
