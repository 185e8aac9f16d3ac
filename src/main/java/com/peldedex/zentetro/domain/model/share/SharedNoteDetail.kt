/*
 * Holds the full contents of one shared note: its metadata, transcript or text, speaker-name map,
 * insights and audio link, mostly as nullable values.
 */
package com.peldedex.zentetro.domain.model.share

import kotlin.time.Instant

/**
 * accessLevel and linkUrl default to null, so callers may omit them.
 */
data class SharedNoteDetail(
    val shareId: String?,
    val access: SharedNoteAccess,
    val title: String?,
    val dateTime: Instant?,
    val durationSeconds: Long?,
    val noteType: String?,
    val transcript: String?,
    val textContent: String?,
    val speakerNames: Map<String, String>,
    val insights: List<SharedNoteInsight>,
    val sharedByName: String,
    val audioUrl: String?,
    val accessLevel: NoteAccessLevel? = null,
    val linkUrl: String? = null
)
