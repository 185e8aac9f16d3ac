/*
 * Exposes the view model's rating gate check as a suspend function with no parameters.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

internal class TranscriptViewModelRequestEnjoymentPromptClosure2(
    private val viewModel: TranscriptViewModel,
) : suspend () -> Boolean {
    override suspend fun invoke(): Boolean = viewModel.ratingGateAllows()
}
