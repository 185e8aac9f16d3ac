/*
 * Immutable message value in which only id, role and text are required; status defaults to SENT,
 * sources to an empty list, and disclosure, feedback and error to null.
 */
package com.peldedex.zentetro.presentation.ui.features.ask

import com.peldedex.zentetro.domain.model.ask.AskFeedback
import com.peldedex.zentetro.domain.model.ask.AskMessageRole
import com.peldedex.zentetro.domain.model.ask.AskMessageStatus
import com.peldedex.zentetro.domain.model.ask.AskSource

/**
 * Equality covers every field, so a copy() that changes status or feedback produces a value
 * unequal to the original.
 */
data class AskMessageUi(
    val id: String,
    val role: AskMessageRole,
    val text: String,
    val status: AskMessageStatus = AskMessageStatus.SENT,
    val sources: List<AskSource> = emptyList(),
    val disclosure: AskDisclosure? = null,
    val feedback: AskFeedback? = null,
    val error: AskErrorUi? = null,
)
