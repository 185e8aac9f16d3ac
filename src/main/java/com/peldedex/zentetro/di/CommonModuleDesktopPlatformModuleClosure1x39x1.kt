package com.peldedex.zentetro.di

import com.peldedex.zentetro.domain.model.calendar.CurrentCalendarEvent
import com.peldedex.zentetro.domain.usecase.calendar.GetCurrentCalendarEventUseCase
import org.koin.core.scope.Scope

/**
 * Loads the current calendar event by delegating to the [GetCurrentCalendarEventUseCase],
 * which is resolved from the Koin scope.
 */
internal class CommonModuleDesktopPlatformModuleClosure1x39x1(
    private val thisSingle: Scope,
) : suspend () -> CurrentCalendarEvent? {
    /**
     * Resolution happens on each call rather than once at construction, so every invocation gets
     * whatever the scope supplies at that moment.
     */
    override suspend fun invoke(): CurrentCalendarEvent? {
        // Resolve the use case from the Koin scope, throwing if not found.
        val getCurrentCalendarEventUseCase: GetCurrentCalendarEventUseCase = thisSingle.get()

        // Invoke the use case to get the current calendar event.
        return getCurrentCalendarEventUseCase()
    }
}
