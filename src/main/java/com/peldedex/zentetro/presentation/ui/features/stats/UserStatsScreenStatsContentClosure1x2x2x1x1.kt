/*
 * Shows the stored explanation string as a snackbar when this object runs as a suspend block on
 * some coroutine scope.
 */
package com.peldedex.zentetro.presentation.ui.features.stats

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

internal class UserStatsScreenStatsContentClosure1x2x2x1x1(
    private val snackbarHostState: SnackbarHostState,
    private val streakExplanation: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The scope is ignored, and the snackbar result is discarded once the snackbar is
        // dismissed.
        snackbarHostState.showSnackbar(
            message = streakExplanation,
        )
    }
}
