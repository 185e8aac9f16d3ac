package com.peldedex.zentetro.data.local.repository.record

import database.NoteDraft

object ShortClipDraftPolicy {

    /**
     * A `recording` draft not updated for this long is treated as stale rather than still in
     * progress.
     */
    const val STALE_RECORDING_MILLIS: Long = 10 * 60 * 1_000L

    fun decide(draft: NoteDraft?, nowMillis: Long): ShortClipDraftAction {
        if (draft == null) return ShortClipDraftAction.Leave

        // A "recording" draft updated within the last 10 minutes (600000 ms) is left alone; one
        // older than that is handled as finished.
        val inProgress = draft.state == "recording" &&
            nowMillis - draft.updatedAt <= STALE_RECORDING_MILLIS
        if (inProgress) return ShortClipDraftAction.Leave

        // Whitespace-only notes count as empty, so such a draft is deleted rather than kept.
        val notes = draft.notes.trim().takeIf { it.isNotBlank() }
        return if (notes != null) {
            ShortClipDraftAction.KeepNotesAsTextNote(notes)
        } else {
            ShortClipDraftAction.DeleteDraft
        }
    }
}
