/*
 * Declares per-person note sharing where each call returns a Result: send to email addresses, list
 * existing shares, or revoke one by id.
 */
package com.peldedex.zentetro.domain.repository.share

import com.peldedex.zentetro.domain.model.share.NotePersonShare
import com.peldedex.zentetro.domain.model.share.PersonShareSendOutcome

interface NotePeopleShareRepository {

    /** Shares one note with the given email addresses. */
    suspend fun send(
        recordingId: Long,
        localRecordingId: Int,
        emails: List<String>,
    ): Result<PersonShareSendOutcome>

    /**
     * Shares are listed by the local id alone.
     */
    suspend fun list(localRecordingId: Int): Result<List<NotePersonShare>>

    suspend fun revoke(shareId: String): Result<Unit>
}
