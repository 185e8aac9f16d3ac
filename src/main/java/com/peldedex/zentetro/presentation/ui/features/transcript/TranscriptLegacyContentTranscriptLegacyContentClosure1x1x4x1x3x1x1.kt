/*
 * Copies the pager's current page into a shared mutable int state so that code reading
 * currentPagerPage sees it.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableIntState

import kotlinx.coroutines.CoroutineScope

internal class TranscriptLegacyContentTranscriptLegacyContentClosure1x1x4x1x3x1x1(
    private val pagerState: PagerState,
    private val currentPagerPage: MutableIntState
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is not used. Each call overwrites the earlier value.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        currentPagerPage.intValue = pagerState.currentPage
    }
}
