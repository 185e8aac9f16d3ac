/*
 * Converts a fetched row to the domain model and returns null when the row's target or rating has
 * no known domain value. Unknown reasons are dropped one by one, so a list mixing known and
 * unknown reason strings keeps only the known ones.
 */
package com.peldedex.zentetro.data.local.repository.feedback

import com.peldedex.zentetro.data.remote.feedback.NoteFeedbackRow
import com.peldedex.zentetro.domain.model.feedback.NoteFeedback
import com.peldedex.zentetro.domain.model.feedback.NoteFeedbackReason
import com.peldedex.zentetro.domain.model.feedback.NoteFeedbackTarget
import com.peldedex.zentetro.domain.model.feedback.NoteRating

internal fun NoteFeedbackRow.toDomain(): NoteFeedback? {
    val target = NoteFeedbackTarget.fromWire(target) ?: return null
    val rating = NoteRating.fromValue(rating) ?: return null
    return NoteFeedback(
        target = target,
        targetRef = targetRef,
        rating = rating,
        reasons = reasons.mapNotNull(NoteFeedbackReason::fromWire),
        comment = comment,
    )
}
