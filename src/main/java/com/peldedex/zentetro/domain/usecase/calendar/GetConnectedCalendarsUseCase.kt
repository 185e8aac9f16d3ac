/*
 * Builds the list of calendars a user has connected by asking the Google API and then the Outlook
 * API, keeping each connection whose status is active. The result holds zero, one or two entries,
 * with Google first. Any exception other than cancellation, from either lookup, turns the whole
 * call into a failure.
 */
package com.peldedex.zentetro.domain.usecase.calendar

import com.peldedex.zentetro.domain.model.calendar.CalendarProvider
import com.peldedex.zentetro.domain.model.calendar.ConnectedCalendar
import com.peldedex.zentetro.domain.repository.remote.GoogleCalendarConnectionApi
import com.peldedex.zentetro.domain.repository.remote.OutlookConnectionApi
import java.util.concurrent.CancellationException

class GetConnectedCalendarsUseCase(
    private val google: GoogleCalendarConnectionApi,
    private val outlook: OutlookConnectionApi
) {
    suspend operator fun invoke(userId: String): Result<List<ConnectedCalendar>> = try {
        val googleConnection = google.getCurrent(userId)
        // This runs only after Google answers, and a failure here also discards Google's result.
        val outlookConnection = outlook.getCurrent(userId)

        Result.success(
            listOfNotNull(
                googleConnection
                    ?.takeIf { it.status == ACTIVE }
                    ?.let { ConnectedCalendar(CalendarProvider.GOOGLE, it.externalUserEmail.orEmpty()) },
                outlookConnection
                    ?.takeIf { it.status == ACTIVE }
                    ?.let { ConnectedCalendar(CalendarProvider.OUTLOOK, it.externalUserEmail.orEmpty()) }
            )
        )
    } catch (e: CancellationException) {
        // Cancellation is rethrown so coroutine cancellation is not turned into a Result failure.
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    private companion object {
        /**
         * The status must match this string exactly, including case.
         */
        const val ACTIVE = "active"
    }
}
