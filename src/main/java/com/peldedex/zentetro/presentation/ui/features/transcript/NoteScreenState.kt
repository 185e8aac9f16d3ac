package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.domain.model.NoteType
import com.peldedex.zentetro.presentation.ui.features.transcript.model.TranscriptData

/**
 * Pure derivations of the screen-wide flags the note menu and rating row
 * depend on.
 */

/**
 * True for a text note (or a shared text note).
 */
fun TranscriptContract.State.isTextNote(): Boolean {
    // A recording counts as a text note only when its noteType string matches NoteType.TEXT.type;
    // a null recording falls through to the shared-note check.
    val isRecordingTextNote = recording?.noteType == NoteType.TEXT.type
    // A null sharedNote compares as null, not true, so it never marks the note as text.
    val isSharedTextNote = sharedNote?.isTextNote == true
    return isRecordingTextNote || isSharedTextNote
}

/**
 * Whether the summary (0) or transcript (1) tab has real content to show.
 */
fun TranscriptContract.State.hasContentForTab(tab: Int): Boolean = when (tab) {
    // Any tab index other than 0 is treated as the transcript tab, including out-of-range values.
    0 -> !summaryContent.isNullOrBlank()
    else -> hasTranscriptContent()
}

/** True when the transcript payload contains real content in any shape. */
fun TranscriptContract.State.hasTranscriptContent(): Boolean = when (val data = transcriptData) {
    is TranscriptData.Segmented -> data.segments.isNotEmpty()
    is TranscriptData.PlainText -> data.text.isNotBlank()
    is TranscriptData.RichText -> data.htmlContent.isNotBlank()
    // No transcript loaded yet means no content, so rating and content-dependent menu items stay
    // off.
    null -> false
}

/** Whether the rating row is available under [tab]. Delegates to the
 *  top-level [isRatingAvailable]. */
fun TranscriptContract.State.isRatingAvailable(tab: Int = selectedTab): Boolean =
    com.peldedex.zentetro.presentation.ui.features.transcript.isRatingAvailable(
        feedbackEnabled = noteFeedbackEnabled,
        isSharedView = isSharedView,
        isTextNote = isTextNote(),
        currentTab = tab,
        hasContentForTab = hasContentForTab(tab),
        isSynced = recording?.remoteId != null,
    )

/**
 * Derive the note-menu [NoteMenuInput] from the current state.
 */
fun TranscriptContract.State.toMenuInput(): NoteMenuInput = NoteMenuInput(
    isSharedView = isSharedView,
    isTextNote = isTextNote(),
    isSegmented = transcriptData is TranscriptData.Segmented,
    hasAudio = recording != null && !isTextNote(),
    audioDeleted = recording?.audioDeleted ?: false,
    currentTab = selectedTab,
    hasContentForTab = hasContentForTab(selectedTab),
    hasTranscriptContent = hasTranscriptContent(),
    ratingAvailable = isRatingAvailable(),
    f6Merged = noteFlags.shareSheetEnabled,
    hasUserNotes = canEditUserNotes,
)

/**
 * The state without the playback position, so position ticks compare equal and do not recompose
 * the whole screen; the player reads the position from its own [PlayerProgress] flow.
 */
fun TranscriptContract.State.withoutPlayerProgress(): TranscriptContract.State = copy(currentPosition = 0)
