package com.peldedex.zentetro.presentation.ui.features.insight

import com.aallam.openai.api.core.Usage

import io.github.aakira.napier.Napier

import kotlinx.coroutines.flow.FlowCollector

internal class GenerateInsightCollector(
    private val viewModel: InsightViewModel,
) : FlowCollector<Pair<String, Usage?>> {
    /**
     * Each emission replaces the stored content and parsed data instead of appending, and clears
     * isGeneratingInsight, so the most recent pair is what stays in state.
     */
    override suspend fun emit(value: Pair<String, Usage?>) {
        val content = value.first
        val parsedData = viewModel.parseInsightData(content)
        Napier.d("Generated insight. Content length: ${content.length}, Parsed data type: ${parsedData::class.simpleName}")
        viewModel.setState {
            copy(
                currentInsight = content,
                isGeneratingInsight = false,
                insightData = parsedData,
                customPromptTitle = viewModel.customPromptTitle
            )
        }
    }
}
