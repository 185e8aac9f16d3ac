/*
 * Bundles one feedback submission; only the local recording id, target and rating lack defaults.
 */
package com.peldedex.zentetro.domain.model.feedback

data class NoteFeedbackInput(
    val localRecordingId: Int?,
    val target: NoteFeedbackTarget,
    val targetRef: String = "",
    val rating: NoteRating,
    val reasons: List<NoteFeedbackReason> = emptyList(),
    val comment: String? = null,
    val askMessageId: String? = null,
)
