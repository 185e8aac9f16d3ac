/*
 * Runs when the pager settles. It asks TranscriptTabAnalytics for a swipe button id and logs it if
 * one comes back, then records the settled page and clears any pending tab tap. The two mutable
 * states are shared with the caller and carry values from one run to the next.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState

import com.peldedex.zentetro.analytics.UnifiedAnalyticsHelper

import kotlinx.coroutines.CoroutineScope

internal class TranscriptLegacyContentTranscriptLegacyContentClosure1x1x4x1x3x2x1(
    private val pagerState: PagerState,
    private val isRichTextTranscript: Boolean,
    private val previousSettledPage: MutableState<Int>,
    private val pendingTabTapPage: MutableState<Int?>,
    private val analyticsHelper: UnifiedAnalyticsHelper
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Logs a swipe only when the settled page changed without a pending tab tap
        val swipeClickEvent = TranscriptTabAnalytics.swipeButtonIdOrNull(
            previousSettledPage.value,
            pagerState.settledPage,
            pendingTabTapPage.value,
            isRichTextTranscript
        )
        if (swipeClickEvent != null) {
            analyticsHelper.logButtonClicked(swipeClickEvent)
        }
        // This must come after the lookup, because the lookup compares the old settled page with
        // the new one. Updating it first would pass the new page as both arguments.
        previousSettledPage.value = pagerState.settledPage
        // Clearing the marker means a tab tap only affects the next settle.
        pendingTabTapPage.value = null
    }
}
