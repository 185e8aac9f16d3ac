/*
 * Reads the recording once and stores its display name in state; a failed read leaves the state
 * unchanged.
 */
package com.peldedex.zentetro.presentation.ui.features.chat

internal suspend fun loadRecordingName(model: ChatScreenViewModel) {
    val recordingIdResult = model.recordRepository.getRecording(model.recordingId)
    if (recordingIdResult.isSuccess) {
        model.setState {
            it.copy(
                recordingDisplayName = recordingIdResult.getOrNull()?.displayName,
            )
        }
    }
}
