package com.peldedex.zentetro.domain.repository.share

import com.peldedex.zentetro.domain.model.share.NoteAccess
import com.peldedex.zentetro.domain.model.share.NoteAccessLevel
import com.peldedex.zentetro.domain.model.share.NoteAccessRequest
import com.peldedex.zentetro.domain.model.share.NotePersonShare

interface NoteAccessRepository {

    suspend fun getAccess(localRecordingId: Int): Result<NoteAccess>

    /**
     * Needs both the backend recordingId and the local ID, while getAccess and listRequests take
     * only the local one.
     */
    suspend fun setAccess(
        recordingId: Long,
        localRecordingId: Int,
        level: NoteAccessLevel,
    ): Result<NoteAccess>

    suspend fun listRequests(localRecordingId: Int): Result<List<NoteAccessRequest>>

    /**
     * grant chooses between granting and declining; the Result carries the granted
     * NotePersonShare, or null when no share comes back.
     */
    suspend fun resolveRequest(requestId: String, grant: Boolean): Result<NotePersonShare?>
}
