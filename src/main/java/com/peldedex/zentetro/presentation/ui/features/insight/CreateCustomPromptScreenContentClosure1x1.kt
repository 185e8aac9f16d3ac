/*
 * Suspend block that waits 100 milliseconds and then asks the held FocusRequester to take focus.
 */
package com.peldedex.zentetro.presentation.ui.features.insight

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class CreateCustomPromptScreenContentClosure1x1(
    private val focusRequester: FocusRequester
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        @Suppress("MagicNumber")
        delay(100)
        // Skipped if the coroutine is cancelled during the delay.
        focusRequester.requestFocus()
    }
}
