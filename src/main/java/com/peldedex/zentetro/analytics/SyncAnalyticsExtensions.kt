/*
 * Turns exact measurements into coarse string buckets and logs them as AnalyticsEvents through the
 * private syncEvent. Only the bucket labels reach the event, never the raw numbers.
 */
package com.peldedex.zentetro.analytics

/**
 * Each value is turned into text with toString, so a Boolean true becomes "true".
 */
private fun AnalyticsHelper.syncEvent(type: String, vararg params: Pair<String, Any>) {
    logEvent(AnalyticsEvent(type, params.map { (k,v) -> AnalyticsEvent.Param(k, v.toString()) }))
}

// --- transcript_lazy_fetch ---
fun msBucket(ms: Long): String = when {
    ms < 500 -> "<500"
    ms < 2000 -> "500-2000"
    // Bounds are exclusive: 1999 gives 500-2000, 2000 gives 2000-10000, and negative times fall
    // into <500.
    ms < 10000 -> "2000-10000"
    else -> ">10000"
}
fun AnalyticsHelper.logTranscriptLazyFetch(success: Boolean, ms: Long) =
    syncEvent("transcript_lazy_fetch", "success" to success.toString(), "ms_bucket" to msBucket(ms))

// --- notes_searched ---
fun queryLenBucket(len: Int): String = when {
    len <= 1 -> "1"
    len <= 3 -> "2-3"
    len <= 7 -> "4-7"
    else -> "8+"
}
fun resultsBucket(count: Int): String = when {
    // Zero and negative counts both give 0.
    count <= 0 -> "0"
    count == 1 -> "1"
    count <= 5 -> "2-5"
    else -> "6+"
}
fun AnalyticsHelper.logNotesSearched(queryLen: Int, results: Int) =
    syncEvent("notes_searched", "query_len_bucket" to queryLenBucket(queryLen), "results_bucket" to resultsBucket(results))
