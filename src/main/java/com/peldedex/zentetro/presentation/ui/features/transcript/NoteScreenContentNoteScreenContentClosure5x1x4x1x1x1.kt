/*
 * Animates the pager to a page index fixed at construction, run as a suspend block in a coroutine
 * scope.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

internal class NoteScreenContentNoteScreenContentClosure5x1x4x1x1x1(
    private val pagerState: PagerState,
    private val index: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Suspends until the scroll animation ends or the calling coroutine is cancelled.
        pagerState.animateScrollToPage(index)
    }
}
