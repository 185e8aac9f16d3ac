/*
 * Fills the rich text editor from the loaded state at most once, through the shared isInitialLoad
 * flag that WriteNoteScreenContentClosure3x1 checks before it sends edits back.
 */
package com.peldedex.zentetro.presentation.ui.features.writenote

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.mohamedrejeb.richeditor.model.RichTextState
import kotlinx.coroutines.CoroutineScope

// Loads the stored HTML into the editor once and ends the initial load phase.
internal class WriteNoteScreenContentClosure2x1(
    private val richTextState: RichTextState,
    private val state: State<WriteNoteContract.State>,
    private val isInitialLoad: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Only non-empty rich text is parsed, after loading and while still initial; clearing the
        // flag after setHtml stops later runs from overwriting edits.
        if (!state.value.isPlainText && !state.value.isLoading && state.value.content.isNotEmpty() && isInitialLoad.value) {
            richTextState.setHtml(state.value.content)
            isInitialLoad.value = false
        } else if (state.value.isPlainText && !state.value.isLoading) {
            isInitialLoad.value = false
        } else if (!state.value.isPlainText && !state.value.isLoading && state.value.content.isEmpty() && isInitialLoad.value) {
            isInitialLoad.value = false
        }
    }
}
