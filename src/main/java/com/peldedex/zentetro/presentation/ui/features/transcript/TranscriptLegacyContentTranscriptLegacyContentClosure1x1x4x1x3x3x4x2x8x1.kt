/*
 * Sets link colour, code span colours and list indents on the rich text state's config, and
 * removes the decoration from links.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextDecoration

import com.mohamedrejeb.richeditor.model.RichTextState

import kotlinx.coroutines.CoroutineScope

internal class TranscriptLegacyContentTranscriptLegacyContentClosure1x1x4x1x3x3x4x2x8x1(
    private val richTextState: RichTextState,
    private val linkColor: Color,
    private val codeSpanColor: Color,
    private val codeSpanBackgroundColor: Color,
    private val codeSpanStrokeColor: Color
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Each assignment changes the config object of this richTextState in place, so every
        // reader of that config sees the new values.
        richTextState.config.linkColor = linkColor
        richTextState.config.linkTextDecoration = TextDecoration.None
        richTextState.config.codeSpanColor = codeSpanColor
        richTextState.config.codeSpanBackgroundColor = codeSpanBackgroundColor
        richTextState.config.codeSpanStrokeColor = codeSpanStrokeColor
        // Ordered lists are indented 10 more than unordered ones (50 against 40).
        richTextState.config.unorderedListIndent = 40
        richTextState.config.orderedListIndent = 50
    }
}
