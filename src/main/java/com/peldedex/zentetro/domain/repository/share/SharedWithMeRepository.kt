/*
 * Declares notes shared with the user: sync pulls them into a cache, observe streams a list, and
 * other calls fetch detail or audio, leave a share or clear local data.
 */
package com.peldedex.zentetro.domain.repository.share

import com.peldedex.zentetro.domain.model.share.SharedNoteDetail
import com.peldedex.zentetro.domain.model.share.SharedWithMeNote
import kotlinx.coroutines.flow.Flow

interface SharedWithMeRepository {
    fun observe(): Flow<List<SharedWithMeNote>>

    /**
     * Pulls shared-with-me notes from remote into the cache. Returns true on success.
     */
    suspend fun sync(): Boolean

    /**
     * forceRefresh defaults to false, so callers pass true to request a refresh.
     */
    suspend fun getDetail(shareId: String, forceRefresh: Boolean = false): Result<SharedNoteDetail>

    suspend fun downloadAudio(shareId: String): Result<String>

    suspend fun leave(shareId: String): Result<Unit>

    suspend fun clearLocal()
}
