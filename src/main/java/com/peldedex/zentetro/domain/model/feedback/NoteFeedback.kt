package com.peldedex.zentetro.domain.model.feedback

/** In-memory representation of a single per-note feedback entry. */
data class NoteFeedback(
    val target: NoteFeedbackTarget,
    val targetRef: String,
    val rating: NoteRating,
    val reasons: List<NoteFeedbackReason>,
    val comment: String?,
)
