package com.peldedex.zentetro.presentation.ui.features.calendar

import androidx.compose.runtime.State
import com.peldedex.zentetro.platform.shortcuts.ShortcutsManager
import kotlinx.coroutines.CoroutineScope

/**
 * Refreshes the meeting widget once the calendar state reports that events have been loaded.
 */
internal class CalendarScreenContentClosure4x1(
    private val shortcutsManager: ShortcutsManager,
    private val state: State<CalendarContract.State>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Reads the state once per invocation; if events have not loaded yet, nothing is refreshed and
     * nothing waits for a later load.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        if (state.value.hasLoaded) {
            shortcutsManager.refreshMeetingWidget()
        }
    }
}
