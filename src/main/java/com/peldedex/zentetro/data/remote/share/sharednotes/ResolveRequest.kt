/*
 * Serializable body carrying an action, a decision, and the request id, written under the key
 * request_id.
 */
package com.peldedex.zentetro.data.remote.share.sharednotes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ResolveRequest(
    val action: String,
    @SerialName("request_id") val requestId: String,
    val decision: String,
)
