package com.peldedex.zentetro.domain.usecase.features.insight

import com.peldedex.zentetro.domain.model.InsightType
import com.peldedex.zentetro.domain.model.notes.capUserNotes
import com.peldedex.zentetro.domain.repository.local.insight.InsightGeneratorRepository
import com.peldedex.zentetro.domain.repository.local.insight.InsightRepository
import java.util.concurrent.CancellationException

/**
 * Regenerates a recording's summary with the user's [notes] folded in, then replaces the stored
 * summary.
 *
 * Two inputs flow in:
 *  - [transcript]: the source text the summary is generated from;
 *  - [notes]: passed (trimmed and capped) as the notes section of the generation request.
 *
 * On success the generated summary is persisted; any non-cancellation failure is returned as a
 * failed [Result].
 */
class UpdateSummaryWithNotesUseCase(
    private val insightGeneratorRepository: InsightGeneratorRepository,
    private val insightRepository: InsightRepository,
) {
    suspend operator fun invoke(
        recordingId: Long,
        transcript: String,
        notes: String,
    ): Result<Unit> = try {
        // The IllegalArgumentException thrown here is caught below and returned as a failed
        // Result.
        require(notes.isNotBlank()) { "notes are blank" }
        // Cap the notes before they reach the prompt.
        val cappedNotes = capUserNotes(notes.trim())

        // Each emission overwrites this, so only the last fullText from the flow is kept.
        var generatedSummary = ""
        val summaryType = InsightType.SUMMARY
        insightGeneratorRepository
            .generateInsight(transcript, summaryType, null, cappedNotes)
            .collect { pair -> if (pair != null) generatedSummary = pair.first }

        // An empty flow or blank text fails here, before the stored summary could be overwritten
        // with nothing.
        check(generatedSummary.isNotBlank()) { "empty summary" }

        // Replace only the stored untranslated summary with the generated one.
        insightRepository.replaceUntranslatedInsight(recordingId, summaryType, generatedSummary)
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine still stops, instead of being turned into a
        // failed Result by the catch below.
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }
}
