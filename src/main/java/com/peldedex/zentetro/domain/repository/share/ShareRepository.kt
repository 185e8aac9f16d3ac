package com.peldedex.zentetro.domain.repository.share

import com.peldedex.zentetro.data.remote.share.models.CreateShareResponse
import com.peldedex.zentetro.data.remote.share.models.EnableShareResponse
import com.peldedex.zentetro.data.remote.share.models.ShareToggleResponse

/**
 * Every call takes both the backend Long ID and the local Int ID. They are distinct identifiers of
 * the same recording and must not be swapped.
 */
interface ShareRepository {
    /**
     * Creates a share link for the given recording.
     *
     * @param recordingId Backend recording ID.
     * @param localRecordingId Local recording ID.
     */
    suspend fun createShareLink(recordingId: Long, localRecordingId: Int): Result<CreateShareResponse>

    /**
     * Enables the existing public share link for the given recording.
     */
    suspend fun enableShareLink(recordingId: Long, localRecordingId: Int): Result<EnableShareResponse>

    /**
     * Disables the existing public share link for the given recording.
     */
    suspend fun disableShareLink(recordingId: Long, localRecordingId: Int): Result<ShareToggleResponse>
}
