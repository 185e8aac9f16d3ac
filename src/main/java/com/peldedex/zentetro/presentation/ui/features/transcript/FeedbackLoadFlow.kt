package com.peldedex.zentetro.presentation.ui.features.transcript

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Maps each screen state to the feedback value of its summary.
 */
class FeedbackLoadFlow(private val source: Flow<TranscriptContract.State>) :
    Flow<Int?> by (source.map { it.summary?.feedback_email })
