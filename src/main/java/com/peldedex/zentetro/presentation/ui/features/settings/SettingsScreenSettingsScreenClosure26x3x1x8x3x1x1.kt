/*
 * Requests the Quick Settings tile from the shortcuts manager and reports the outcome in a
 * snackbar, picking one of three messages by the result.
 */
package com.peldedex.zentetro.presentation.ui.features.settings

import androidx.compose.material3.SnackbarHostState

import com.peldedex.zentetro.platform.shortcuts.ShortcutResult
import com.peldedex.zentetro.platform.shortcuts.ShortcutsManager
import kotlinx.coroutines.CoroutineScope

internal class SettingsScreenSettingsScreenClosure26x3x1x8x3x1x1(
    private val shortcutsManager: ShortcutsManager,
    private val snackbarHostState: SnackbarHostState,
    private val tileAddedMessage: String,
    private val tileAlreadyAddedMessage: String,
    private val shortcutFailedMessage: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The tile request suspends and returns first, and only then is a message chosen.
        when (shortcutsManager.requestQuickSettingsTile()) {
            // None of these snackbars has an action label, so each one uses the library's default
            // short duration and does not wait to be dismissed.
            ShortcutResult.ADDED -> snackbarHostState.showSnackbar(tileAddedMessage)
            ShortcutResult.ALREADY_ADDED -> snackbarHostState.showSnackbar(tileAlreadyAddedMessage)
            // FAILED shows the failure message, and any result not listed goes to the else branch,
            // which shows nothing.
            ShortcutResult.FAILED -> snackbarHostState.showSnackbar(shortcutFailedMessage)
            else -> Unit
        }
    }
}
