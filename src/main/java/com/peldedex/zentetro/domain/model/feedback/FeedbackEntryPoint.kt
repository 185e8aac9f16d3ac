package com.peldedex.zentetro.domain.model.feedback

/** Where in the app the flow was opened from. */
enum class FeedbackEntryPoint(val key: String) {
    /**
     * Identify entry points by key, not name; keep keys stable.
     */
    SETTINGS("settings"),
    NOT_REALLY("not_really"),
    RATE_DIALOG_PROBLEM("rate_dialog_problem"),
}
