package com.peldedex.zentetro.presentation.ui.features.transcript

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

/** Reports the pager's current page as the selected tab when it differs from the state's selected tab. */
internal class NoteScreenContentNoteScreenContentClosure2x1(
    private val state: TranscriptContract.State,
    private val pagerState: PagerState,
    private val onEvent: (TranscriptContract.Event) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Skipping equal pages avoids sending a selection event the state already holds.
        if (state.selectedTab != pagerState.currentPage) {
            onEvent(TranscriptContract.Event.OnTabSelected(pagerState.currentPage))
        }
    }
}
