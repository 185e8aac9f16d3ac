package com.peldedex.zentetro.presentation.ui.features.transcript

/** What tapping a speaker does. */
sealed interface SpeakerTapOutcome {
    /** Flag OFF → plain tap (legacy path). */
    data object Legacy : SpeakerTapOutcome

    /** Shared/read-only view → nothing happens. */
    data object Ignored : SpeakerTapOutcome

    /** Not entitled to renaming (but names UI enabled) → show the upgrade dialog. */
    data class Upgrade(val label: String) : SpeakerTapOutcome

    /** Entitled → open the rename sheet. */
    data class Rename(val sheet: RenameSheetState) : SpeakerTapOutcome
}
