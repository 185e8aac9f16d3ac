package com.peldedex.zentetro.data.remote.share.people

import com.peldedex.zentetro.domain.model.share.NotePersonShare
import com.peldedex.zentetro.domain.model.share.PersonShareSendOutcome

/**
 * The server surface for sharing a note with people by email: send, list and revoke.
 * Results are mapped to the [NotePersonShare]/[PersonShareSendOutcome] domain types.
 */
interface NotePeopleShareApi {
    /**
     * Shares the note identified by [recordingId] and [localRecordingId] with the given
     * [emails].
     */
    suspend fun send(
        recordingId: Long,
        localRecordingId: Int,
        emails: List<String>,
    ): PersonShareSendOutcome

    /** Returns the shares of the note identified by [localRecordingId]. */
    suspend fun list(localRecordingId: Int): List<NotePersonShare>

    /** Revokes the share with the given [shareId]. */
    suspend fun revoke(shareId: String)
}
