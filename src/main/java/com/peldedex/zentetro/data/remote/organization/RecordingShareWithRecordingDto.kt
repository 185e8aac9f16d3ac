/*
 * Serializable record of a recording shared into an organization, mapping snake_case JSON keys to
 * properties; the nested recording is nullable and defaults to null when its key is missing.
 */
package com.peldedex.zentetro.data.remote.organization

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class RecordingShareWithRecordingDto(
    val id: String,
    @SerialName("recording_owner_id") val recordingOwnerId: String,
    @SerialName("local_recording_id") val localRecordingId: Long,
    @SerialName("organization_id") val organizationId: String,
    @SerialName("shared_at") val sharedAt: String,
    @SerialName("user_recordings") val userRecordings: SharedUserRecordingDto? = null,
)
