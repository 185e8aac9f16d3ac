/*
 * Serializable wrapper whose one field holds the decoded list of access requests.
 */
package com.peldedex.zentetro.data.remote.share.sharednotes

import kotlinx.serialization.Serializable

@Serializable
data class RequestsResponse(
    val requests: List<AccessRequestDto>
)
