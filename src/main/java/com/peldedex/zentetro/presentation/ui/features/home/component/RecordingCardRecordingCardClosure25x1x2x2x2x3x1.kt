/*
 * Wraps the dismiss-then-navigate step as a suspend function object over CoroutineScope, holding
 * the navigator, recording and sheet flag it uses.
 */
package com.peldedex.zentetro.presentation.ui.features.home.component

import androidx.compose.runtime.MutableState
import cafe.adriel.voyager.navigator.Navigator
import com.peldedex.zentetro.presentation.ui.features.insightselection.InsightSelectionScreen
import database.Recording
import kotlinx.coroutines.CoroutineScope

// Closes the insight bottom sheet and opens the insight selection screen for the recording.
internal class RecordingCardRecordingCardClosure25x1x2x2x2x3x1(
    private val navigator: Navigator,
    private val recording: Recording,
    private val showInsightBottomSheet: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The flag is cleared before pushing, so a repeated invocation finds it false and pushes
        // nothing more.
        if (showInsightBottomSheet.value) {
            showInsightBottomSheet.value = false
            navigator.push(InsightSelectionScreen(recording.id))
        }
    }
}
