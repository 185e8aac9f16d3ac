/*
 * Shows the multilingual note in a snackbar with an OK action, as a suspending block that receives
 * a coroutine scope.
 */
package com.peldedex.zentetro.presentation.ui.features.settings

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

internal class SettingsScreenSettingsScreenClosure26x3x1x9x5x1x2(
    private val snackbarHostState: SnackbarHostState,
    private val multilingualNote: String,
    private val okActionLabel: String,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Indefinite duration keeps the snackbar up until it is dismissed or its action is tapped, so
     * this call suspends that long.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        snackbarHostState.showSnackbar(
            message = multilingualNote,
            actionLabel = okActionLabel,
            duration = SnackbarDuration.Indefinite,
        )
    }
}
