/*
 * A suspending function object, invoked with a coroutine scope argument, that shows a fixed
 * shortcut-failure message in the given snackbar host.
 */
package com.peldedex.zentetro.presentation.ui.features.settings

import androidx.compose.material3.SnackbarHostState

import kotlinx.coroutines.CoroutineScope

// Shows the snackbar reporting that pinning the widget shortcut failed.
internal class SettingsScreenSettingsScreenOnWidgetResultClosure26x3x1x1x1x1(
    private val snackbarHostState: SnackbarHostState,
    private val shortcutFailedMessage: String,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Does not return until the snackbar is dismissed.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        snackbarHostState.showSnackbar(shortcutFailedMessage)
    }
}
