package com.peldedex.zentetro.data.local.repository.record

import database.NoteDraft

/**
 * Pure inputs/outputs of draft registration.
 */
internal data class DraftRegistration(
    /** The trimmed user-entered notes, or null if blank/absent. */
    val userNotes: String?,
    /** The trimmed draft title when kept, otherwise the default display name. */
    val displayName: String,
    /** True when the user-entered title was kept (not the default fallback). */
    val keepTitle: Boolean,
    /** The calendar event id the draft was scoped to, or null if blank/absent. */
    val contextEventId: String?,
) {
    companion object {
        /**
         * A null draft yields no notes, no event id and the default display name.
         */
        fun of(draft: NoteDraft?, defaultDisplayName: String): DraftRegistration {
            // A title counts only when it has a source and is non-blank; a blank title falls back
            // to the default.
            val titled = draft?.titleSource != null &&
                !draft.title.isNullOrBlank()
            val userNotes = draft?.notes?.trim()?.takeIf { it.isNotBlank() }
            val displayName = if (titled) draft!!.title!!.trim() else defaultDisplayName
            // Unlike notes, the event id is not trimmed, only checked for blankness.
            val contextEventId = draft?.calendarEventId?.takeIf { it.isNotBlank() }
            return DraftRegistration(userNotes, displayName, titled, contextEventId)
        }
    }
}
