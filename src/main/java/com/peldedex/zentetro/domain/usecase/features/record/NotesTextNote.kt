package com.peldedex.zentetro.domain.usecase.features.record

/**
 * Naming helpers for a written text note, shared so the on-disk file name and the note title are
 * formatted consistently.
 */
object NotesTextNote {
    /** Max characters kept from the first line when deriving a title from the notes text. */
    const val MAX_TITLE_CHARS = 60

    /**
     * On-disk file name of a written note: a `.txt` file suffixed with the epoch milliseconds.
     */
    fun fileName(epochMillis: Long): String = "note_$epochMillis.txt"

    /**
     * User-facing title for a note.
     *  - A non-blank [title] (trimmed) wins.
     *  - Otherwise the notes' first non-blank line, trimmed and capped to [MAX_TITLE_CHARS].
     *  - Otherwise an empty string.
     */
    fun displayName(title: String?, notes: String): String {
        // A blank or whitespace-only title counts as absent.
        title?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }
        // trimEnd runs after take because a cut at 60 chars can end on a space. For example, "\n
        // Shopping list  \nmilk" gives "Shopping list". Empty notes give "".
        return notes.lineSequence().map { it.trim() }.firstOrNull { it.isNotEmpty() }
            ?.take(MAX_TITLE_CHARS)?.trimEnd().orEmpty()
    }
}
