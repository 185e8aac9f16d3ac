package com.peldedex.zentetro.domain.model.notes

/** The longest user notes kept with a recording, in characters. */
const val USER_NOTES_MAX_CHARS = 10_000

/** Cuts [notes] to at most [USER_NOTES_MAX_CHARS] characters. */
fun capUserNotes(notes: String): String = notes.take(USER_NOTES_MAX_CHARS)

/**
 * JvmName keeps this apart from the top-level capUserNotes(String), which has the same JVM
 * signature.
 */
@JvmName("capUserNotesOf")
fun String.capUserNotes(): String = capUserNotes(this)
