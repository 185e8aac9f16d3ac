package com.peldedex.zentetro.domain.usecase.google

import com.peldedex.zentetro.domain.model.google.GoogleCalendarConnection
import com.peldedex.zentetro.domain.repository.remote.GoogleCalendarConnectionApi
import java.util.concurrent.CancellationException
import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import kotlinx.coroutines.delay

/**
 * Polls the backend until the user's Google Calendar connection turns `active` (or the deadline lapses).
 *
 * Backend errors are retried on the next iteration until the deadline passes, after which they are
 * rethrown; `CancellationException` is always rethrown so structured concurrency is preserved. On
 * timeout the most recently fetched (non-active) connection is returned so callers can still report
 * an in-progress state.
 */
class PollGoogleCalendarConnectionUseCase(
    private val api: GoogleCalendarConnectionApi
) {
    /**
     * A non-positive intervalMs makes the deadline pass immediately, so at most one fetch is made.
     */
    suspend operator fun invoke(
        userId: String,
        timeoutMs: Long = 30_000L,
        intervalMs: Long = 1_500L
    ): GoogleCalendarConnection? {
        val started = nowMillis()

        // Each iteration either returns or `delay`s before the next one — the while(true) is
        // bounded by the deadline checked in `deadlinePassed`.
        fun deadlinePassed(): Boolean = (nowMillis() - started >= timeoutMs) || intervalMs <= 0L
        while (true) {
            // Catching java.util.concurrent.CancellationException also covers coroutine
            // cancellation, since the kotlinx type is an alias of it.
            val connection = try {
                api.getCurrent(userId)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // With the defaults, errors are retried about every 1.5 s for up to 30 s, then the
                // last error escapes.
                if (deadlinePassed()) throw e
                delay(intervalMs)
                continue
            }
            if (connection?.status == "active") return connection
            // On timeout this may be null when the backend reports no connection.
            if (deadlinePassed()) return connection
            delay(intervalMs)
        }
    }

    @OptIn(ExperimentalTime::class)
    private fun nowMillis(): Long = Clock.System.now().toEpochMilliseconds()
}
