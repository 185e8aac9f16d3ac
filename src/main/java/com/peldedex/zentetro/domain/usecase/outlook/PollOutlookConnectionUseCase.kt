/*
 * Repeatedly asks the Outlook connection API for the user's current connection, sleeping between
 * attempts, until its status is active or the time budget is spent.
 */
package com.peldedex.zentetro.domain.usecase.outlook

import com.peldedex.zentetro.domain.model.outlook.OutlookConnection
import com.peldedex.zentetro.domain.repository.remote.OutlookConnectionApi
import java.util.concurrent.CancellationException
import kotlin.time.Clock
import kotlinx.coroutines.delay

class PollOutlookConnectionUseCase(
    private val api: OutlookConnectionApi,
) {
    // Polls until the connection is active or the timeout elapses; the last error is rethrown once time is up.
    suspend operator fun invoke(
        userId: String,
        timeoutMs: Long = 30_000,
        intervalMs: Long = 1_500,
    ): OutlookConnection? {
        val started = nowMillis()
        while (true) {
            // Checked only after an attempt, so a slow call can overshoot timeoutMs; a
            // non-positive interval makes the first attempt the last.
            val deadlinePassed = { nowMillis() - started >= timeoutMs || intervalMs <= 0L }
            val connection = try {
                api.getCurrent(userId)
            } catch (error: CancellationException) {
                // Rethrown at once so the generic handler below cannot swallow coroutine
                // cancellation and keep looping.
                throw error
            } catch (error: Exception) {
                if (deadlinePassed()) throw error
                delay(intervalMs)
                continue
            }
            if (connection?.status == "active") return connection
            // With defaults, a non-active connection is re-polled about every 1.5 s; after 30 s
            // it, or null, is returned.
            if (deadlinePassed()) return connection
            delay(intervalMs)
        }
    }

    private fun nowMillis(): Long = Clock.System.now().toEpochMilliseconds()
}
