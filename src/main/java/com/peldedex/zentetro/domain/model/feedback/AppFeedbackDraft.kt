package com.peldedex.zentetro.domain.model.feedback

/** A complete, ready-to-submit general feedback entry. */
data class AppFeedbackDraft(
    /** Client-side identifier of this entry. */
    val clientId: String,
    val rating: FeedbackRating,
    val topics: Set<FeedbackTopic>,
    val message: String,
    /** Attached screenshot, or null if the user attached none. */
    val screenshot: FeedbackScreenshot?,
    val entry: FeedbackEntryPoint,
)
