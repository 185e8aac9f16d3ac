package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.domain.model.feedback.NoteFeedbackTarget

/**
 * Menu descriptor: the menu rows plus an optional rating target.
 */
data class NoteMenuSection(
    val items: List<NoteMenuItem>,
    val rateTarget: NoteFeedbackTarget? = null,
)
