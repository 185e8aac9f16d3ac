/*
 * Holds a snackbar host and a message and shows that message when invoked as a suspending lambda
 * taking a CoroutineScope.
 */
package com.peldedex.zentetro.presentation.ui.features.stats

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

internal class UserStatsScreenStatsContentClosure1x2x1x1x1(
    private val snackbarHostState: SnackbarHostState,
    private val recordingsExplanation: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Waits behind any snackbar already showing on this host, then suspends until this one is
        // dismissed.
        snackbarHostState.showSnackbar(
            message = recordingsExplanation
        )
    }
}
