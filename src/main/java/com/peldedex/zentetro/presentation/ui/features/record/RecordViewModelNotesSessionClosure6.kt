/*
 * Implements TakingNotesHost by passing the stop, save and discard requests to the
 * RecordViewModel's recording manager and finishing methods.
 */
package com.peldedex.zentetro.presentation.ui.features.record

import com.peldedex.zentetro.presentation.ui.features.record.notes.TakingNotesHost

class RecordViewModelNotesSessionClosure6 internal constructor(
    private val viewModel: RecordViewModel,
) : TakingNotesHost {
    override suspend fun stopRecorder() {
        viewModel.audioRecordingManager.stopRecording()
    }

    override suspend fun finishSaved(recordedSeconds: Long, navigateHome: Boolean) {
        viewModel.finishSavedRecording(recordedSeconds, navigateHome)
    }

    // The session is flagged as finishing only while the discard is running.
    override suspend fun discardAudio() {
        viewModel.finishing = true
        try {
            viewModel.discardRecordingNow()
        } finally {
            viewModel.finishing = false
        }
    }
}
