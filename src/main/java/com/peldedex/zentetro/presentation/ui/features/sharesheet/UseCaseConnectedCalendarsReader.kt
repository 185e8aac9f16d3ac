/*
 * Implements ConnectedCalendarsReader by delegating directly to GetConnectedCalendarsUseCase, so
 * callers depend on the reader interface instead of the use case.
 */
package com.peldedex.zentetro.presentation.ui.features.sharesheet

import com.peldedex.zentetro.domain.model.calendar.ConnectedCalendar
import com.peldedex.zentetro.domain.usecase.calendar.GetConnectedCalendarsUseCase

/** Adapter over [GetConnectedCalendarsUseCase] — returns the connected list. */
class UseCaseConnectedCalendarsReader(
    private val useCase: GetConnectedCalendarsUseCase,
) : ConnectedCalendarsReader {

    /**
     * Returns the use case's Result as is, with no mapping or error handling here.
     */
    override suspend fun read(userId: String): Result<List<ConnectedCalendar>> =
        useCase(userId)
}
