package com.peldedex.zentetro.presentation.ui.features.transcript

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import com.peldedex.zentetro.analytics.UnifiedAnalyticsHelper
import kotlinx.coroutines.CoroutineScope

/** Runs when the pager settles: logs a tab swipe if there was one, then stores the settled page and clears the pending tab tap. */
internal class NoteScreenContentNoteScreenContentClosure1x1(
    private val pagerState: PagerState,
    private val isRichText: Boolean,
    private val previousSettledPage: MutableState<Int?>,
    private val pendingTabTapPage: MutableState<Int?>,
    private val analyticsHelper: UnifiedAnalyticsHelper,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The pending tap must still be set here, because a settle caused by a tab tap yields no
        // swipe id.
        TranscriptTabAnalytics.swipeButtonIdOrNull(
            previousSettledPage.value,
            pagerState.settledPage,
            pendingTabTapPage.value,
            isRichText,
        )?.let { analyticsHelper.logButtonClicked(it) }
        // Storing the settled page after logging keeps the comparison against the previous settle,
        // not this one.
        previousSettledPage.value = pagerState.settledPage
        // Clearing the tap means a later swipe is not mistaken for the tapped tab.
        pendingTabTapPage.value = null
    }
}
