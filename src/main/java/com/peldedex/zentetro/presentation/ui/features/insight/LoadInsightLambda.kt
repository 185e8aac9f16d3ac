/*
 * Turns a loaded recording insight into screen state: non-empty content is parsed by the view
 * model, and one setState call ends loading and fills content, parsed data, recording name and the
 * values the view model holds.
 */
package com.peldedex.zentetro.presentation.ui.features.insight

import com.peldedex.zentetro.domain.model.user.RecordingInsight

import database.Recording

import io.github.aakira.napier.Napier

import kotlinx.coroutines.CoroutineScope

internal class LoadInsightLambda(
    private val insight: RecordingInsight?,
    private val viewModel: InsightViewModel,
    private val recording: Recording,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A null insight falls back to empty content, so currentInsight still gets a string and
        // parsing is skipped.
        val content = insight?.content ?: ""
        // Parsing runs only on non-empty content, so an empty insight leaves insightData
        // null.
        val parsedData = if (content.isNotEmpty()) {
            viewModel.parseInsightData(content)
        } else {
            null
        }

        Napier.d("Setting insight state. Content length: ${content.length}, Parsed data type: ${parsedData?.let { it::class.simpleName }}")

        // Setting isLoading and content in one copy means no state shows loading finished with
        // stale content.
        viewModel.setState {
            copy(
                isLoading = false,
                currentInsight = content,
                insightType = viewModel.insightTypePassed,
                recordingName = recording.displayName,
                targetLanguage = viewModel.targetLanguagePassed,
                insightData = parsedData,
                customPromptTitle = viewModel.customPromptTitle
            )
        }
    }
}
