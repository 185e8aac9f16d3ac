/*
 * Declares the remote share-link operations for a recording: create, enable, disable and resolve
 * by token. Each suspends and returns a Kotlin Result rather than throwing, so callers unwrap
 * success or failure themselves.
 */
package com.peldedex.zentetro.data.remote.share

import com.peldedex.zentetro.data.remote.share.models.CreateShareResponse
import com.peldedex.zentetro.data.remote.share.models.EnableShareResponse
import com.peldedex.zentetro.data.remote.share.models.ShareResolveResponse
import com.peldedex.zentetro.data.remote.share.models.ShareToggleResponse

/**
 * Sealed, so every implementation must be declared in this package and module.
 */
sealed interface ShareApi {
    suspend fun createShareLink(
        recordingId: Long,
        localRecordingId: Int,
        regenerate: Boolean = false
    ): Result<CreateShareResponse>

    suspend fun enableShareLink(
        recordingId: Long,
        localRecordingId: Int
    ): Result<EnableShareResponse>

    suspend fun disableShareLink(
        recordingId: Long,
        localRecordingId: Int
    ): Result<ShareToggleResponse>

    suspend fun resolveShareLink(token: String): Result<ShareResolveResponse>
}
