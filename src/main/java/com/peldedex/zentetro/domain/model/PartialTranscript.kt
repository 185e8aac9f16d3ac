package com.peldedex.zentetro.domain.model

/** A transcript that covers only part of a recording. [audioDeleted] is true when the source audio is no longer available. */
data class PartialTranscript(
    val transcribedSeconds: Int,
    val reason: PartialReason,
    val audioDeleted: Boolean = false,
)
