/*
 * Serializable JSON body carrying an action, two recording IDs under snake_case keys, and a list
 * of email addresses.
 */
package com.peldedex.zentetro.data.remote.share.people

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class SendRequest(
    val action: String,
    @SerialName("recording_id") val recordingId: Long,
    @SerialName("local_recording_id") val localRecordingId: Int,
    val emails: List<String>
)
