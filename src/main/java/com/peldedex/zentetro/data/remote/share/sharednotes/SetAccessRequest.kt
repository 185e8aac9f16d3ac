/*
 * Serializable request body pairing an action and level with a recording's remote Long id and
 * local Int id, sent under snake_case JSON keys.
 */
package com.peldedex.zentetro.data.remote.share.sharednotes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class SetAccessRequest(
    val action: String,
    @SerialName("recording_id") val recordingId: Long,
    @SerialName("local_recording_id") val localRecordingId: Int,
    val level: String,
)
