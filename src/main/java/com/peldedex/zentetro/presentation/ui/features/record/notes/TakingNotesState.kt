package com.peldedex.zentetro.presentation.ui.features.record.notes

/**
 * Immutable UI state of the taking-notes screen.
 */
data class TakingNotesState(
    val captureStage: CaptureStage = CaptureStage.CONSENT,
    val notesText: String = "",
    val noteTitle: String = "",
    val titleSource: String? = null,
    val meetingChips: MeetingChipsUi? = null,
    val showDiscardConfirm: Boolean = false,
    val showLockHint: Boolean = false,
    val isSaving: Boolean = false,
    /** Whether the notes editor can be used to capture typed notes. Defaults false. */
    val notesEditorAvailable: Boolean = false,
)
