package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.domain.model.realtime.RecordingStatusEvent

import kotlinx.coroutines.flow.FlowCollector

/**
 * Receiver for the `.collect { }` block fed by the live-sync flow.
 * Delegates each event for this recording back to the owning [NoteLiveSync].
 */
internal class NoteLiveSyncStartEventsClosure1x1(
    private val liveSync: NoteLiveSync,
) : FlowCollector<RecordingStatusEvent> {
    override suspend fun emit(event: RecordingStatusEvent) {
        // Events for other recordings share the flow, so they are dropped before any state
        // changes.
        if (event.localRecordingId != liveSync.recordingId) return
        // Completion is handed off without recording the status; error and other statuses are
        // stored first.
        if (liveSync.isCompleted(event.status)) {
            liveSync.onCompletedSignal()
        } else if (liveSync.isError(event.status)) {
            liveSync.latestStatus = event.status
            liveSync.stopLive()
        } else {
            liveSync.latestStatus = event.status
            // Non-terminal statuses may restart live sync if the recording was retried.
            liveSync.resumeIfRetried(event.status)
        }
    }
}
