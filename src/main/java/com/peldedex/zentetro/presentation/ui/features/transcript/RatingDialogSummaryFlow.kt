/*
 * Turns the state flow into a Boolean flow of hasSummary values, and each collect call collects
 * the source again through HasSummaryCollector.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RatingDialogSummaryFlow(
    private val source: Flow<TranscriptContract.State>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(HasSummaryCollector(collector))
    }
}
