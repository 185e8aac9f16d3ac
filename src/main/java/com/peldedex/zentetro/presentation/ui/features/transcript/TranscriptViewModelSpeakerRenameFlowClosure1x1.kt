/*
 * Waits for the billing repository's readiness flow to emit true, so any value this returns is
 * true.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

/** Suspends until RevenueCat reports ready. */
internal class TranscriptViewModelSpeakerRenameFlowClosure1x1(
    private val viewModel: TranscriptViewModel,
) : suspend (CoroutineScope) -> Boolean {
    /**
     * If the flow completes without ever emitting true, first throws NoSuchElementException.
     */
    override suspend fun invoke(scope: CoroutineScope): Boolean =
        viewModel.billingRepository.isRevenueCatReady.first { it }
}
