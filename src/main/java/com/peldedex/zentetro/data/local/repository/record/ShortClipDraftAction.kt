package com.peldedex.zentetro.data.local.repository.record

/**
 * What to do with a short-clip draft, as decided by [ShortClipDraftPolicy.decide].
 */
sealed interface ShortClipDraftAction {

    /**
     * Leave the draft as it is: there is none, or it is still recording.
     */
    data object Leave : ShortClipDraftAction

    /**
     * Keep the draft's typed notes as a text note.
     */
    data class KeepNotesAsTextNote(val notes: String) : ShortClipDraftAction

    /**
     * Delete the draft; it has no notes worth keeping.
     */
    data object DeleteDraft : ShortClipDraftAction
}
