/*
 * Loads the transcript's HTML content into the rich text editor state.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.presentation.ui.features.transcript.model.TranscriptData
import com.mohamedrejeb.richeditor.model.RichTextState

import kotlinx.coroutines.CoroutineScope

internal class TranscriptLegacyContentTranscriptLegacyContentClosure1x1x4x1x3x3x4x2x7x1(
    private val richTextState: RichTextState,
    private val data: TranscriptData
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The cast assumes data is TranscriptData.RichText, and any other subtype throws
        // ClassCastException. Only run this for rich text data.
        richTextState.setHtml((data as TranscriptData.RichText).htmlContent)
    }
}
