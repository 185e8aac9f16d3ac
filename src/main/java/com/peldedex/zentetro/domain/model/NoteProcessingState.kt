/*
 * Describes what a note screen shows: three per-step states while processing, or one outcome of
 * failure, empty state or summary.
 */
package com.peldedex.zentetro.domain.model

/** UI-facing processing flow for a note. */
sealed interface NoteProcessingState {
    data class Steps(
        val uploaded: StepState,
        val transcribed: StepState,
        val writingSummary: StepState,
    ) : NoteProcessingState

    data object Failed : NoteProcessingState

    data object ShowEmptyState : NoteProcessingState

    data object ShowSummary : NoteProcessingState
}
