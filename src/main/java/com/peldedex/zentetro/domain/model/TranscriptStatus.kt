/*
 * Status strings are matched exactly by showsPartialChip, but case-insensitively by
 * notesFloorPercentFor.
 */
package com.peldedex.zentetro.domain.model

enum class TranscriptStatus(val status: String) {
    UPLOADING("Uploading"),
    ANALYSING("Analysing"),
    TRANSCRIBING("Transcribing"),
    ERROR("Error"),
    COMPLETED("Completed");

    override fun toString(): String = status
}
