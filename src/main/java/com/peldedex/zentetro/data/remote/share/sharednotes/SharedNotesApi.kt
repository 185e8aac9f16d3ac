/*
 * Suspending contract that lists SharedWithMeNote items, fetches one SharedNoteDetail by share id,
 * and leaves a share by its id.
 */
package com.peldedex.zentetro.data.remote.share.sharednotes

import com.peldedex.zentetro.domain.model.share.SharedNoteDetail
import com.peldedex.zentetro.domain.model.share.SharedWithMeNote

interface SharedNotesApi {
    suspend fun list(): List<SharedWithMeNote>
    suspend fun get(shareId: String): SharedNoteDetail
    suspend fun leave(shareId: String)
}
