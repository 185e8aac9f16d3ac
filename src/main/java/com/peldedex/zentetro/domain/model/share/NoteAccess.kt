package com.peldedex.zentetro.domain.model.share

/** Controls who can read a note. */
data class NoteAccess(
    val level: NoteAccessLevel,
    val teamAvailable: Boolean,
    val url: String?,
)
