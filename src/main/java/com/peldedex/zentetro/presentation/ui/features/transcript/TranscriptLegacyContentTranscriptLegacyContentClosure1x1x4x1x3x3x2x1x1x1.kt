/*
 * Moves focus to the edit-name field and then opens the software keyboard. The keyboard step is
 * skipped when there is no controller.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class TranscriptLegacyContentTranscriptLegacyContentClosure1x1x4x1x3x3x2x1x1x1(
    private val editNameFocusRequester: FocusRequester,
    private val keyboardController: SoftwareKeyboardController?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // If the coroutine is cancelled during this pause, neither focus nor the keyboard changes.
        delay(100)
        editNameFocusRequester.requestFocus()
        keyboardController?.show()
    }
}
