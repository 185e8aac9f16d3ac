/*
 * Asks the shortcuts manager to pin the recording widget and passes the outcome to the callback,
 * as a suspending block that receives a coroutine scope.
 */
package com.peldedex.zentetro.presentation.ui.features.settings

import com.peldedex.zentetro.platform.shortcuts.ShortcutResult
import com.peldedex.zentetro.platform.shortcuts.ShortcutsManager
import kotlinx.coroutines.CoroutineScope

internal class SettingsScreenSettingsScreenClosure26x3x1x8x1x1x1(
    private val onWidgetResult: (ShortcutResult) -> Unit,
    private val shortcutsManager: ShortcutsManager,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The callback runs only once the pin request has returned.
        onWidgetResult(shortcutsManager.pinRecordingWidget())
    }
}
