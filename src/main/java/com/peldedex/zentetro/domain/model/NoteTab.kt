package com.peldedex.zentetro.domain.model

/** The tabs of the note screen. */
enum class NoteTab {
    /**
     * Declaration order is the order of entries and ordinal.
     */
    Summary,
    AiNote,
    Transcript,
}
