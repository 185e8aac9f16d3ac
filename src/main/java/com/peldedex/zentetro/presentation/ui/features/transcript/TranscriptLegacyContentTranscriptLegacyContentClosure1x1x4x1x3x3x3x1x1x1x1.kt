/*
 * Animates the pager to the captured page index. It suspends until the scroll ends or the
 * coroutine is cancelled.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import androidx.compose.foundation.pager.PagerState

import kotlinx.coroutines.CoroutineScope

internal class TranscriptLegacyContentTranscriptLegacyContentClosure1x1x4x1x3x3x3x1x1x1x1(
    private val pagerState: PagerState,
    private val index: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        pagerState.animateScrollToPage(index)
    }
}
