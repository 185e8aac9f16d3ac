/*
 * Runs as a suspend block that takes a CoroutineScope and copies the colours passed to its
 * constructor into the rich text editor's configuration, then sets fixed list indents; the scope
 * argument is not used.
 */
package com.peldedex.zentetro.presentation.ui.features.writenote

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextDecoration
import com.mohamedrejeb.richeditor.model.RichTextState
import kotlinx.coroutines.CoroutineScope

// Applies the editor's link, code span and list indent styling.
internal class WriteNoteScreenContentClosure1x1(
    private val richTextState: RichTextState,
    private val linkColor: Color,
    private val codeSpanColor: Color,
    private val codeSpanBackgroundColor: Color,
    private val codeSpanStrokeColor: Color
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The this@ labels read the constructor fields, because inside apply the bare names refer
        // to the config's own properties.
        richTextState.config.apply {
            linkColor = this@WriteNoteScreenContentClosure1x1.linkColor
            linkTextDecoration = TextDecoration.None
            codeSpanColor = this@WriteNoteScreenContentClosure1x1.codeSpanColor
            codeSpanBackgroundColor = this@WriteNoteScreenContentClosure1x1.codeSpanBackgroundColor
            codeSpanStrokeColor = this@WriteNoteScreenContentClosure1x1.codeSpanStrokeColor
            unorderedListIndent = 40
            orderedListIndent = 50
        }
    }
}
