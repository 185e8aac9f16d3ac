package com.peldedex.zentetro.data.remote.share.people

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Request body that names the `action` to run and identifies the note by its local_recording_id.
@Serializable
internal data class ListRequest(
    val action: String,
    @SerialName("local_recording_id") val localRecordingId: Int,
)
