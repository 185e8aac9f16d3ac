/*
 * Defines the Ask feature's analytics as extension functions on AnalyticsHelper. Each public log
 * function names an event and passes its fields to the private askEvent, which turns every value
 * into a string param and hands the event to logEvent. The bucket helpers collapse raw counts and
 * durations into fixed string labels, which callers pass as the *Bucket arguments, so those params
 * never carry exact values. No state is kept, so the calls can come in any order.
 */
package com.peldedex.zentetro.analytics

/**
 * Builds an event tersely: every param value is sent as its string form.
 */
private fun AnalyticsHelper.askEvent(type: String, vararg params: Pair<String, Any>) {
    // Params keep the order given. Booleans become "true" or "false" and Ints become decimal text,
    // and an event with no pairs gets an empty param list.
    logEvent(AnalyticsEvent(type, params.map { (k, v) -> AnalyticsEvent.Param(k, v.toString()) }))
}

// --- Bucket helpers ---

/** Length of the question: ≤50 / ≤200 / ≤1000 / >1000. */
fun askCharsBucket(chars: Int): String = when {
    // Bounds are inclusive and the first match wins: 50 gives "le_50", 51 gives "le_200", and
    // negative lengths also land in "le_50".
    chars <= 50 -> "le_50"
    chars <= 200 -> "le_200"
    chars <= 1000 -> "le_1000"
    else -> "gt_1000"
}

/** Number of notes in scope: 0 / 1–5 / 6–20 / 21–50 / >50. */
fun askNotesInScopeBucket(n: Int): String = when {
    // Negative counts are reported as "0" rather than failing.
    n <= 0 -> "0"
    n <= 5 -> "1-5"
    n <= 20 -> "6-20"
    n <= 50 -> "21-50"
    else -> "gt_50"
}

/** Time to first token (ms): <1000 / <3000 / <6000 / ≥6000. */
fun askFirstTokenBucket(ms: Long): String = when {
    // Upper bounds are exclusive here, so 1000 ms gives "lt_3000".
    ms < 1000 -> "lt_1000"
    ms < 3000 -> "lt_3000"
    ms < 6000 -> "lt_6000"
    else -> "ge_6000"
}

/**
 * Thread age in days: 0 / 1 / 2–7 / 8–30 / >30.
 */
fun askAgeDaysBucket(days: Int): String = when {
    // Negative ages also map to "0", and only exactly 1 gives "1".
    days <= 0 -> "0"
    days == 1 -> "1"
    days <= 7 -> "2-7"
    days <= 30 -> "8-30"
    else -> "gt_30"
}

/** Thread count returned by a history search: 0 / 1–5 / >5. */
fun askResultsBucket(n: Int): String = when {
    // 5 results give "1-5" and 6 give "gt_5".
    n <= 0 -> "0"
    n <= 5 -> "1-5"
    else -> "gt_5"
}

// --- Event catalog ---
fun AnalyticsHelper.logAskEntryTapped(origin: String, voice: Boolean) =
    askEvent("ask_entry_tapped", "origin" to origin, "voice" to voice)

fun AnalyticsHelper.logAskScreenViewed(
    origin: String,
    range: String,
    folderCount: Int,
    hasThread: Boolean,
) = askEvent(
    "ask_screen_viewed",
    "origin" to origin,
    "range" to range,
    "folder_count" to folderCount,
    "has_thread" to hasThread,
)

fun AnalyticsHelper.logAskSuggestionTapped(index: Int, set: String) =
    askEvent("ask_suggestion_tapped", "index" to index, "set" to set)

/**
 * charsBucket takes an already bucketed label; for example, askCharsBucket(120) gives "le_200".
 * folderCount is sent as its exact number.
 */
fun AnalyticsHelper.logAskQuestionSent(
    origin: String,
    range: String,
    folderCount: Int,
    isFollowUp: Boolean,
    charsBucket: String,
    voice: Boolean,
) = askEvent(
    "ask_question_sent",
    "origin" to origin,
    "range" to range,
    "folder_count" to folderCount,
    "is_follow_up" to isFollowUp,
    "chars_bucket" to charsBucket,
    "voice" to voice,
)

/**
 * notesRead and citations go out as exact numbers, while scope size and first-token time must
 * arrive bucketed from askNotesInScopeBucket and askFirstTokenBucket.
 */
fun AnalyticsHelper.logAskAnswerReceived(
    notesRead: Int,
    notesInScopeBucket: String,
    truncated: Boolean,
    citations: Int,
    firstTokenMsBucket: String,
    replayed: Boolean,
) = askEvent(
    "ask_answer_received",
    "notes_read" to notesRead,
    "notes_in_scope_bucket" to notesInScopeBucket,
    "truncated" to truncated,
    "citations" to citations,
    "first_token_ms_bucket" to firstTokenMsBucket,
    "replayed" to replayed,
)

fun AnalyticsHelper.logAskAnswerFailed(code: String) =
    askEvent("ask_answer_failed", "code" to code)

fun AnalyticsHelper.logAskScopeChanged(range: String, folderCount: Int) =
    askEvent("ask_scope_changed", "range" to range, "folder_count" to folderCount)

fun AnalyticsHelper.logAskCitationTapped(n: Int) =
    askEvent("ask_citation_tapped", "n" to n)

fun AnalyticsHelper.logAskSourceOpened(position: Int, notePresent: Boolean) =
    askEvent("ask_source_opened", "position" to position, "note_present" to notePresent)

fun AnalyticsHelper.logAskAnswerCopied() = askEvent("ask_answer_copied")

fun AnalyticsHelper.logAskFeedback(rating: String) = askEvent("ask_feedback", "rating" to rating)

fun AnalyticsHelper.logAskHistoryOpened(filtered: Boolean) =
    askEvent("ask_history_opened", "filtered" to filtered)

fun AnalyticsHelper.logAskHistoryThreadOpened(ageDaysBucket: String) =
    askEvent("ask_history_thread_opened", "age_days_bucket" to ageDaysBucket)

fun AnalyticsHelper.logAskHistoryThreadDeleted() = askEvent("ask_history_thread_deleted")

fun AnalyticsHelper.logAskHistorySearched(resultsBucket: String) =
    askEvent("ask_history_searched", "results_bucket" to resultsBucket)

fun AnalyticsHelper.logAskNewChat(origin: String) =
    askEvent("ask_new_chat", "origin" to origin)

fun AnalyticsHelper.logAskLimitReached(plan: String, origin: String) =
    askEvent("ask_limit_reached", "plan" to plan, "origin" to origin)

fun AnalyticsHelper.logAskUpgradeTapped(origin: String) =
    askEvent("ask_upgrade_tapped", "origin" to origin)

fun AnalyticsHelper.logAskVoiceResult(success: Boolean) =
    askEvent("ask_voice_result", "success" to success)
