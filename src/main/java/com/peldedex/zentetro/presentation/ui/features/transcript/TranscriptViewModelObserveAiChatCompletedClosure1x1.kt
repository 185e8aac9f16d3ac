/*
 * Copies each emitted AI chat completion flag into the view model's aiChatCompleted state field.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import kotlinx.coroutines.flow.FlowCollector

internal class TranscriptViewModelObserveAiChatCompletedClosure1x1(
    private val viewModel: TranscriptViewModel,
) : FlowCollector<Boolean> {
    /**
     * The last emission wins.
     */
    override suspend fun emit(aiChatCompleted: Boolean) =
        viewModel.setState { copy(aiChatCompleted = aiChatCompleted) }
}
