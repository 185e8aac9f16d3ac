package com.peldedex.zentetro.presentation.ui.features.home.timeline

/**
 * Pure resolution of a row's [NoteSource] tag.
 *
 * Rules, in order (first match wins):
 * - [NoteSource.TEXT] — `noteType == "text"`.
 * - [NoteSource.MEETING] — the note has a meeting link.
 * - [NoteSource.IMPORT] — the local file name starts with `uploaded_` or `shared_`.
 * - [NoteSource.MIC] — default.
 */
private const val NOTE_TYPE_TEXT = "text"
/**
 * Prefix matching is case-sensitive and applies only to the file name as passed in.
 */
private const val PREFIX_UPLOADED = "uploaded_"
private const val PREFIX_SHARED = "shared_"

/**
 * Order matters: a text note with a meeting link resolves to TEXT, and a meeting note with an
 * imported file name resolves to MEETING.
 */
internal fun resolveSource(fileName: String, noteType: String, hasMeetingLink: Boolean): NoteSource = when {
    noteType == NOTE_TYPE_TEXT -> NoteSource.TEXT
    hasMeetingLink -> NoteSource.MEETING
    fileName.startsWith(PREFIX_UPLOADED) || fileName.startsWith(PREFIX_SHARED) -> NoteSource.IMPORT
    else -> NoteSource.MIC
}
