package com.peldedex.zentetro.data.local.repository.record

import database.Recording
import kotlinx.coroutines.flow.FlowCollector

/** Emits the summed duration of each received list, converted from seconds to minutes. */
internal class RecordRepositoryImplGetTotalRecordingDurationMinutesClosure2x1(
    private val collector: FlowCollector<Double>,
) : FlowCollector<List<Recording>> {
    override suspend fun emit(value: List<Recording>) {
        // Starts from 0.0 so an empty list yields 0.0 minutes; durations are summed as seconds,
        // e.g. 90 + 150 seconds gives 4.0 minutes.
        val totalSeconds = value.fold(0.0) { accumulator, recording ->
            accumulator + recording.duration
        }
        collector.emit(totalSeconds / 60.0)
    }
}
