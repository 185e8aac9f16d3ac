package com.peldedex.zentetro.presentation.ui.features.transcript

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Scrolls the pager to each requested tab, marking it as the pending tab tap first. */
internal class NoteScreenContentNoteScreenContentClosure3x1(
    private val nav: NoteScreenNav,
    private val pagerState: PagerState,
    private val pendingTabTapPage: MutableState<Int?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The collect suspends for the life of this scope, handling one request at a time.
        nav.tabRequests.collect { page ->
            if (pagerState.currentPage != page) {
                // Set before scrolling so the settle handler sees the tap, not a swipe.
                pendingTabTapPage.value = page
                pagerState.animateScrollToPage(page)
            }
        }
    }
}
