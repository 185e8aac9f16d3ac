/*
 * Release callback for a note's live sync: when called with a session key, it hands that key to
 * the coordinator's release.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.data.realtime.RecordingRealtimeCoordinator

internal class TranscriptViewModelStartLiveSyncSyncClosure2(
    private val coordinator: RecordingRealtimeCoordinator,
) : (String) -> Unit {
    override fun invoke(sessionKey: String) = coordinator.release(sessionKey)
}
