/*
 * Shows the stored explanation string as a snackbar, and can be launched wherever a suspend
 * (CoroutineScope) -> Unit block is expected.
 */
package com.peldedex.zentetro.presentation.ui.features.stats

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

internal class UserStatsScreenStatsContentClosure1x3x1x1x1(
    private val snackbarHostState: SnackbarHostState,
    private val wordsExplanation: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Suspends until the snackbar is dismissed; the passed scope is not used.
        snackbarHostState.showSnackbar(
            message = wordsExplanation,
        )
    }
}
