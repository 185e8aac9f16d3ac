/*
 * Serializable request body pairing an action with a share id, sent under the JSON key share_id.
 */
package com.peldedex.zentetro.data.remote.share.sharednotes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class ShareRequest(
    val action: String,
    @SerialName("share_id") val shareId: String,
)
