package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.domain.model.RetryLimitExceededException

/**
 * Action handlers for the per-tab menu: holds the orchestration logic
 * (ordering / outcome mapping) around the injected operations.
 */
class NoteRecordActions(
    private val stopAudio: () -> Unit,
    private val deleteRecording: suspend () -> Result<Any?>,
    private val retryUpload: suspend () -> Result<Any?>,
) {
    /** Stop the audio player FIRST, then delete the recording. */
    suspend fun delete(): Result<Any?> {
        // The player must stop before the recording is deleted, so playback never outlives its
        // audio.
        stopAudio()
        return deleteRecording()
    }

    /** Map the retry result onto a [RetranscribeOutcome]. */
    suspend fun retranscribe(): RetranscribeOutcome {
        // A successful retry, whatever its value, counts as Started.
        val result = retryUpload()
        val failure = result.exceptionOrNull()
            ?: return RetranscribeOutcome.Started
        // Only the retry limit failure carries a count to show; every other failure maps to
        // Failed.
        return when (failure) {
            is RetryLimitExceededException ->
                RetranscribeOutcome.LimitReached(failure.maxRetryCount)
            else -> RetranscribeOutcome.Failed
        }
    }
}
