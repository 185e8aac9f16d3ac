/*
 * Shows the stored explanation string as a snackbar, as a suspend block that can be passed to
 * CoroutineScope.launch.
 */
package com.peldedex.zentetro.presentation.ui.features.stats

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

internal class UserStatsScreenStatsContentClosure1x1x1x1(
    private val snackbarHostState: SnackbarHostState,
    private val timeSavedExplanation: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The scope argument goes unused; this suspends until the snackbar is dismissed and drops
        // the result.
        snackbarHostState.showSnackbar(
            message = timeSavedExplanation,
        )
    }
}
