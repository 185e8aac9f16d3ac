/*
 * Immutable switches for the note screen and sharing; copy() changes one flag and keeps the rest.
 */
package com.peldedex.zentetro.domain.model.flags

/**
 * Defaults: progress steps, live updates, speaker names and share attendees on; V2 screen,
 * feedback and other sharing flags off.
 */
data class NoteFeatureFlags(
    val summaryProgressStepsEnabled: Boolean = true,
    val noteLiveUpdatesEnabled: Boolean = true,
    val speakerNamesUiEnabled: Boolean = true,
    val noteScreenV2Enabled: Boolean = false,
    val noteFeedbackEnabled: Boolean = false,
    val shareSheetEnabled: Boolean = false,
    val shareSheetAttendeesEnabled: Boolean = true,
    val sharePeopleEnabled: Boolean = false,
    val shareAccessV2Enabled: Boolean = false,
    val sharedWithMeEnabled: Boolean = false,
)
