/*
 * Runs whenever the open note's presence in uploadProgress changes. When absent, it clears
 * uploadPercent; when present, it follows this recording's percent and writes only changed values
 * into state through UploadPercentStateCollector.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import kotlinx.coroutines.flow.distinctUntilChanged

internal class TranscriptViewModelTranscribeRecordingClosure5x2(
    private val viewModel: TranscriptViewModel,
    private val recordingId: Int,
) : suspend (Boolean) -> Unit {
    override suspend fun invoke(inProgress: Boolean) {
        if (!inProgress) {
            viewModel.setState { it.copy(uploadPercent = null) }
            return
        }
        RecordingPercentFlow(
            upstream = viewModel.recordRepository.uploadProgress,
            recordingId = recordingId,
        ).distinctUntilChanged().collect(UploadPercentStateCollector(viewModel))
    }
}
