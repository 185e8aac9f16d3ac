package com.peldedex.zentetro.presentation.ui.features.transcript

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Maps each screen state to the id of the note whose feedback is to be loaded (see
 * [FeedbackIdMapCollector]).
 */
class FeedbackLoadFlow(private val source: Flow<TranscriptContract.State>) :
    Flow<Int?> by (flow { source.collect(FeedbackIdMapCollector(this)) })
