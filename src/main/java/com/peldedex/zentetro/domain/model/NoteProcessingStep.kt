/*
 * Turns a note's server status, progress and summary flags into the NoteProcessingState the UI
 * renders. Text notes skip the steps entirely. For audio notes, an existing summary outranks an
 * error, and statuses are compared case-insensitively.
 */
package com.peldedex.zentetro.domain.model

/** Server progress from which the summary step is shown as active while transcribing. */
const val SUMMARY_STEP_PROGRESS = 80

fun noteProcessingState(
    status: String?,
    progress: Int,
    hasSummary: Boolean,
    isTextNote: Boolean,
    summaryWaitExpired: Boolean,
): NoteProcessingState {
    if (isTextNote) {
        return if (hasSummary) NoteProcessingState.ShowSummary else NoteProcessingState.ShowEmptyState
    }
    val isError = status.isStatus(TranscriptStatus.ERROR)
    return when {
        hasSummary -> NoteProcessingState.ShowSummary
        isError -> NoteProcessingState.Failed
        status.isStatus(TranscriptStatus.ANALYSING) ->
            NoteProcessingState.Steps(StepState.Done, StepState.Active, StepState.Pending)
        status.isStatus(TranscriptStatus.TRANSCRIBING) -> {
            // At 80 or above, transcription shows as done and the summary step as active. For
            // example, progress 79 keeps transcribing active, while 80 moves on to writing the
            // summary.
            if (progress >= SUMMARY_STEP_PROGRESS) {
                NoteProcessingState.Steps(StepState.Done, StepState.Done, StepState.Active)
            } else {
                NoteProcessingState.Steps(StepState.Done, StepState.Active, StepState.Pending)
            }
        }
        status.isStatus(TranscriptStatus.COMPLETED) -> {
            if (summaryWaitExpired) {
                NoteProcessingState.ShowEmptyState
            } else {
                NoteProcessingState.Steps(StepState.Done, StepState.Done, StepState.Active)
            }
        }
        else -> NoteProcessingState.Steps(StepState.Active, StepState.Pending, StepState.Pending)
    }
}

private fun String?.isStatus(status: TranscriptStatus): Boolean =
    this?.equals(status.status, ignoreCase = true) == true
