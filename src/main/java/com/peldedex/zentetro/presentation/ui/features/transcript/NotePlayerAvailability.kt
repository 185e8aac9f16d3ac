package com.peldedex.zentetro.presentation.ui.features.transcript

/**
 * Pure policy helpers deciding whether the transcript player stays available.
 */
object NotePlayerAvailability {

    /** The player stays available only if it was before and the audio has not been deleted. */
    fun afterRowUpdate(
        previouslyAvailable: Boolean,
        audioDeleted: Boolean,
    ): Boolean = previouslyAvailable && !audioDeleted

    /** Play errors are suppressed when the file is missing or the audio was deleted. */
    fun shouldSuppressPlayError(
        fileMissing: Boolean,
        audioDeleted: Boolean,
    ): Boolean = fileMissing || audioDeleted
}
