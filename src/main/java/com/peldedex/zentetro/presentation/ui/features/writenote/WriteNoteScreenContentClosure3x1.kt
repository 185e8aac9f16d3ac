package com.peldedex.zentetro.presentation.ui.features.writenote

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.mohamedrejeb.richeditor.model.RichTextState
import kotlinx.coroutines.CoroutineScope

// Sends the editor's HTML to the view model once the initial load is done.
internal class WriteNoteScreenContentClosure3x1(
    private val viewModel: WriteNoteViewModel,
    private val richTextState: RichTextState,
    private val state: State<WriteNoteContract.State>,
    private val isInitialLoad: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Skipped while the initial load is running, so an empty editor does not overwrite stored
        // content before setHtml has run.
        if (!state.value.isPlainText && !isInitialLoad.value) {
            // The whole document is serialised to HTML on every run; an editor without text hands
            // on an empty body (its HTML, "<br>", is never blank), so the blank check sees it.
            val html = if (richTextState.annotatedString.text.isBlank()) "" else richTextState.toHtml()
            viewModel.setEvent(WriteNoteContract.Event.UpdateContent(html))
        }
    }
}
