/*
 * Forwards share-link create, disable and enable requests for a recording to ShareApi, logging
 * each at debug level through Napier first. Each method passes both identifiers through unchanged
 * and returns the API's Result as is, so failures reach the caller without being caught or altered
 * here.
 */
package com.peldedex.zentetro.data.local.repository

import com.peldedex.zentetro.data.remote.share.ShareApi
import com.peldedex.zentetro.data.remote.share.models.CreateShareResponse
import com.peldedex.zentetro.data.remote.share.models.EnableShareResponse
import com.peldedex.zentetro.data.remote.share.models.ShareToggleResponse
import com.peldedex.zentetro.domain.repository.share.ShareRepository
import io.github.aakira.napier.Napier

/**
 * Implementation of ShareRepository
 *
 * Wraps ShareApi calls and provides a clean interface for the domain layer.
 * Uses Napier for logging share operations.
 */
class ShareRepositoryImpl(
    private val shareApi: ShareApi
) : ShareRepository {

    /**
     * Only recordingId goes into the log line; localRecordingId is passed on to the API without
     * being logged.
     */
    override suspend fun createShareLink(
        recordingId: Long,
        localRecordingId: Int
    ): Result<CreateShareResponse> {
        Napier.d("ShareRepository: Creating share link for recording $recordingId")
        return shareApi.createShareLink(recordingId, localRecordingId)
    }

    override suspend fun disableShareLink(
        recordingId: Long,
        localRecordingId: Int
    ): Result<ShareToggleResponse> {
        Napier.d("ShareRepository: Disabling share link for recording $recordingId")
        return shareApi.disableShareLink(recordingId, localRecordingId)
    }

    /**
     * Enable returns an EnableShareResponse, while disable returns a ShareToggleResponse, so
     * callers handle the two toggles with different result types.
     */
    override suspend fun enableShareLink(
        recordingId: Long,
        localRecordingId: Int
    ): Result<EnableShareResponse> {
        Napier.d("ShareRepository: Enabling share link for recording $recordingId")
        return shareApi.enableShareLink(recordingId, localRecordingId)
    }
}
