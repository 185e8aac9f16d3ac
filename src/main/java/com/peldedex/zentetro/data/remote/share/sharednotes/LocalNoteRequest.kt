/*
 * Serializable request body pairing an action string with a recording id serialized under the key
 * local_recording_id.
 */
package com.peldedex.zentetro.data.remote.share.sharednotes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class LocalNoteRequest(
    val action: String,
    @SerialName("local_recording_id") val localRecordingId: Int,
)
