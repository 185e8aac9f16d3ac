/*
 * Adapts the realtime coordinator's acquire call into a plain function of a recording id, used to
 * start live sync for that recording.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.data.realtime.RecordingRealtimeCoordinator

internal class TranscriptViewModelStartLiveSyncSyncClosure(
    private val coordinator: RecordingRealtimeCoordinator,
) : (String) -> Unit {
    override fun invoke(recordingId: String) {
        coordinator.acquire(recordingId)
    }
}
