/*
 * Shows the stored explanation string as a snackbar when this object is invoked as a suspend block
 * with a CoroutineScope.
 */
package com.peldedex.zentetro.presentation.ui.features.stats

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

internal class UserStatsScreenStatsContentClosure1x3x2x1x1(
    private val snackbarHostState: SnackbarHostState,
    private val pagesExplanation: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Queues behind any snackbar already showing on this host; the returned result is not
        // used.
        snackbarHostState.showSnackbar(
            message = pagesExplanation,
        )
    }
}
