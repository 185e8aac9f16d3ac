package com.peldedex.zentetro.data.remote.share.sharednotes

import com.peldedex.zentetro.domain.model.share.NoteAccess
import com.peldedex.zentetro.domain.model.share.NoteAccessLevel
import com.peldedex.zentetro.domain.model.share.NoteAccessRequest
import com.peldedex.zentetro.domain.model.share.NotePersonShare

/**
 * Para um recording: estado de acesso do dono + solicitações de
 * acesso do recipient.
 */
interface NoteAccessApi {
    suspend fun access(localRecordingId: Int): NoteAccess
    /**
     * Takes both the Long recordingId and the Int local id; returns the resulting access state.
     */
    suspend fun setAccess(recordingId: Long, localRecordingId: Int, level: NoteAccessLevel): NoteAccess
    suspend fun listRequests(localRecordingId: Int): List<NoteAccessRequest>
    /**
     * grant chooses whether the request is accepted or refused; returns the resulting person
     * share, or null when the reply carries none.
     */
    suspend fun resolveRequest(requestId: String, grant: Boolean): NotePersonShare?
}
