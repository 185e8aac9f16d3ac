/*
 * Holds a scroll state as a suspending function of a coroutine scope.
 */
package com.peldedex.zentetro.presentation.ui.features.insightselection

import androidx.compose.foundation.ScrollState
import kotlinx.coroutines.CoroutineScope

/**
 * Scrolls the given [ScrollState] back to its start.
 */
internal class InsightSelectionScreenContentClosure1x1(
    private val scrollState: ScrollState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Jumps without animation; the scope argument is unused.
        scrollState.scrollTo(0)
    }
}
