/*
 * Immutable snapshot of a note's state flags plus the current tab index; data-class equality
 * compares all eleven fields, and the last two default to false.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

data class NoteMenuInput(
    val isSharedView: Boolean,
    val isTextNote: Boolean,
    val isSegmented: Boolean,
    val hasAudio: Boolean,
    val audioDeleted: Boolean,
    val currentTab: Int,
    val hasContentForTab: Boolean,
    val hasTranscriptContent: Boolean,
    val ratingAvailable: Boolean,
    val f6Merged: Boolean = false,
    val hasUserNotes: Boolean = false,
)
