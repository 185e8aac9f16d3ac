/*
 * Holds the state of a feedback reasons sheet for one target, with the chosen reasons and a
 * comment, both starting empty.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.domain.model.feedback.NoteFeedbackReason
import com.peldedex.zentetro.domain.model.feedback.NoteFeedbackTarget

data class ReasonsSheetState(
    val target: NoteFeedbackTarget,
    val selected: Set<NoteFeedbackReason> = emptySet(),
    val comment: String = "",
)
