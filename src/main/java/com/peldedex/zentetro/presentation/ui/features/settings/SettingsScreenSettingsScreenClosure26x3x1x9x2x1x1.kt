/*
 * Shows the message that multilingual mode is disabled in a snackbar with an OK action, as a
 * suspending block that receives a coroutine scope.
 */
package com.peldedex.zentetro.presentation.ui.features.settings

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

internal class SettingsScreenSettingsScreenClosure26x3x1x9x2x1x1(
    private val snackbarHostState: SnackbarHostState,
    private val multilingualDisabledMessage: String,
    private val okActionLabel: String,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Indefinite duration keeps the snackbar up until it is dismissed or its action is tapped, so
     * this call suspends that long.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        snackbarHostState.showSnackbar(
            message = multilingualDisabledMessage,
            actionLabel = okActionLabel,
            duration = SnackbarDuration.Indefinite,
        )
    }
}
