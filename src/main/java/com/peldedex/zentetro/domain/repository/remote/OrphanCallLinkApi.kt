/*
 * Declares fetching and setting a recording's call-to-account link, each returning a Result, and
 * linkToAccount's reason is optional.
 */
package com.peldedex.zentetro.domain.repository.remote

interface OrphanCallLinkApi {
    suspend fun getResolution(localRecordingId: Int): Result<CallLinkResolution?>
    suspend fun linkToAccount(localRecordingId: Int, accountId: String, reason: String? = null): Result<OrphanCallLinkResult>
}
