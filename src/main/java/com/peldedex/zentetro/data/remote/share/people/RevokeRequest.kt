/*
 * Serializable request body pairing an action string with a share id, encoded in JSON as share_id.
 */
package com.peldedex.zentetro.data.remote.share.people

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class RevokeRequest(
    val action: String,
    @SerialName("share_id") val shareId: String
)
