/*
 * Pairs an organization id with a numeric local recording id, serialized under snake_case keys
 * rather than the property names.
 */
package com.peldedex.zentetro.data.remote.organization

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class ShareRecordingRequest(
    @SerialName("organization_id")
    val organizationId: String,
    @SerialName("local_recording_id")
    val localRecordingId: Long,
)
