/*
 * Produces the share preview as a triple of plain text, linked text and word count. The ViewModel
 * builds both strings, and the word count is computed here.
 */
package com.peldedex.zentetro.presentation.ui.features.share

import com.peldedex.zentetro.presentation.ui.features.share.model.ShareContent
import com.peldedex.zentetro.presentation.ui.features.share.model.ShareFormat
import com.peldedex.zentetro.presentation.ui.features.share.model.ShareOptions
import com.peldedex.zentetro.presentation.utils.ShareFormatEngine
import kotlinx.coroutines.CoroutineScope

/** Builds the preview and wraps it with the preview's word count. */
internal class ShareViewModelRegeneratePreviewClosure2x1(
    private val viewModel: ShareViewModel,
    private val content: ShareContent,
    private val format: ShareFormat,
    private val options: ShareOptions,
    private val includeBranding: Boolean,
) : suspend (CoroutineScope) -> Triple<String, String, Int> {
    /**
     * The scope argument is unused. The result's order is text, linked text, then word count.
     */
    override suspend fun invoke(scope: CoroutineScope): Triple<String, String, Int> {
        val (text, linkedText) = viewModel.buildPreview(content, format, options, includeBranding)
        // The word count is taken from the plain text only, never from linkedText.
        return Triple(text, linkedText, ShareFormatEngine.countWords(text))
    }
}
