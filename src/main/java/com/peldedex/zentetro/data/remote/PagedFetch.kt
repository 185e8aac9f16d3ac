package com.peldedex.zentetro.data.remote

import java.util.concurrent.CancellationException

/**
 * Drains a keyset-paginated fetch into one list, so a single request can never
 * face the whole dataset.
 *
 * The minimum-progress guard below throws if `idOf` (the cursor id) ever stops
 * being strictly increasing, so a stuck cursor fails instead of looping.
 *
 * @param fetchPage one page of up to [pageSize] rows with id after [afterId].
 * @param idOf      the cursor id of a row, or null when it can't be read.
 *
 * Each page is retried up to [attempts] times, so a retry re-fetches only the
 * page that failed. A persistent failure still throws after the last attempt
 * and fails the load; never a silently-short list.
 */
internal suspend fun <T> fetchAllPaged(
    pageSize: Int,
    attempts: Int = 3,
    retryDelay: suspend (attempt: Int) -> Unit,
    idOf: (T) -> Long?,
    fetchPage: suspend (afterId: Long?) -> List<T>,
): List<T> {
    require(pageSize > 0 && attempts > 0)
    val out = mutableListOf<T>()
    var afterId: Long? = null
    while (true) {
        // Retries wrap only this page, so rows from earlier pages stay in out and are not fetched
        // again.
        val page = fetchPageWithRetry(attempts, retryDelay) { fetchPage(afterId) }
        out += page
        // A short page ends the drain. A full last page costs one more fetch that returns empty.
        // For example, pageSize 100 and 250 rows gives pages of 100, 100 and 50.
        if (page.size < pageSize) return out
        // Next page strictly AFTER the highest id seen.
        val lastId = page.mapNotNull(idOf).maxOrNull()
        // This also fails when no row of a full page has a readable id.
        check(lastId != null && (afterId == null || lastId > afterId)) {
            "Paged fetch made no progress after id=$afterId"
        }
        afterId = lastId
    }
}

private suspend fun <T> fetchPageWithRetry(
    attempts: Int,
    retryDelay: suspend (attempt: Int) -> Unit,
    block: suspend () -> List<T>,
): List<T> {
    var attempt = 1
    while (true) {
        try {
            return block()
        } catch (e: CancellationException) {
            throw e                                        // never swallow cancellation
        } catch (e: Exception) {
            // attempt starts at 1, so attempts = 3 means at most two retryDelay calls, with 1 and
            // then 2.
            if (attempt >= attempts) throw e
            retryDelay(attempt); attempt++
        }
    }
}
