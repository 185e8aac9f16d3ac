package com.peldedex.zentetro.data.remote

import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.seconds

/**
 * Retry delay for paged recording fetches: 1 second for attempt 1, 3 seconds for any later attempt.
 */
internal class UserRecordingsApiImplFetchRecordingsPagedClosure2 : suspend (Int) -> Unit {
    override suspend fun invoke(attempt: Int) {
        // Only attempt 1 gets the short wait, so 0 or a negative attempt also waits 3 seconds; the
        // delay is cancellable with the calling coroutine.
        delay(if (attempt == 1) 1.seconds else 3.seconds)
    }
}
