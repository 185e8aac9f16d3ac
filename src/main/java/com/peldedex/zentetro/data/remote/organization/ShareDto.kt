package com.peldedex.zentetro.data.remote.organization

import com.peldedex.zentetro.domain.model.organization.RecordingShare
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id has no default, so decoding a payload without it fails, while every paired key is null
 * when absent. For example, {"id":"a","local_recording_id":7} maps to localRecordingId 7, gives
 * empty strings for recordingOwnerId, organizationId and sharedBy, and passes null to
 * parseInstant. A missing local recording id in both spellings becomes 0L.
 */
@Serializable
internal data class ShareDto(
    val id: String,
    @SerialName("recordingOwnerId") val recordingOwnerIdCamel: String? = null,
    @SerialName("recording_owner_id") val recordingOwnerIdSnake: String? = null,
    @SerialName("localRecordingId") val localRecordingIdCamel: Long? = null,
    @SerialName("local_recording_id") val localRecordingIdSnake: Long? = null,
    @SerialName("organizationId") val organizationIdCamel: String? = null,
    @SerialName("organization_id") val organizationIdSnake: String? = null,
    @SerialName("sharedBy") val sharedByCamel: String? = null,
    @SerialName("shared_by") val sharedBySnake: String? = null,
    @SerialName("sharedAt") val sharedAtCamel: String? = null,
    @SerialName("shared_at") val sharedAtSnake: String? = null,
) {
    // The server may send either camelCase or snake_case keys; camelCase wins when both are present.
    fun toDomain(): RecordingShare = RecordingShare(
        id = id,
        recordingOwnerId = recordingOwnerIdCamel ?: recordingOwnerIdSnake.orEmpty(),
        localRecordingId = localRecordingIdCamel ?: localRecordingIdSnake ?: 0L,
        organizationId = organizationIdCamel ?: organizationIdSnake.orEmpty(),
        sharedBy = sharedByCamel ?: sharedBySnake.orEmpty(),
        sharedAt = parseInstant(sharedAtCamel ?: sharedAtSnake),
    )
}
