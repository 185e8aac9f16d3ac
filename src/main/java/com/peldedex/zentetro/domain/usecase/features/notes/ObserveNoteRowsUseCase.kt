/*
 * Joins each recording with its labels from an id-keyed map, then attaches summary previews from
 * the summary heads.
 */
package com.peldedex.zentetro.domain.usecase.features.notes

import com.peldedex.zentetro.domain.model.notes.RecordingWithLabels
import com.peldedex.zentetro.domain.model.notes.attachSummaryPreviews
import com.peldedex.zentetro.domain.repository.local.insight.InsightRepository
import com.peldedex.zentetro.domain.repository.local.label.LabelRepository
import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow

/**
 * Note rows that refresh when recordings, labels, or summary cache rows change.
 */
class ObserveNoteRowsUseCase(
    private val recordRepository: RecordRepository,
    private val labelRepository: LabelRepository,
    private val insightRepository: InsightRepository,
) {
    /**
     * The outer flow wraps getRecordings() so flatMapLatest can subscribe to the recordings flow
     * it returns; combine emits only after all three sources have emitted once, then rebuilds the
     * full list on each later emission.
     */
    operator fun invoke(): Flow<List<RecordingWithLabels>> = flow {
        emit(recordRepository.getRecordings())
    }.flatMapLatest { recordings ->
        combine(
            recordings,
            labelRepository.observeRecordingLabelMap(),
            insightRepository.observeSummaryHeads().distinctUntilChanged(),
        ) { recs, labelMap, summaryHeads ->
            val base = recs.map { recording ->
                RecordingWithLabels(
                    recording = recording,
                    labels = labelMap[recording.id] ?: emptyList(),
                    transcriptionStatus = recording.transcriptionStatus,
                )
            }
            // Recordings missing from the label map get an empty label list instead of being
            // dropped, and previews are attached only after the rows are built.
            attachSummaryPreviews(base, summaryHeads)
        }
    }
}
