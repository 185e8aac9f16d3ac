package com.peldedex.zentetro.domain.model.label

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A recording-to-label link as stored on the server. */
@Serializable
data class RecordingLabelRelation(
    @SerialName("local_recording_id") val localRecordingId: Long,
    @SerialName("local_label_id") val localLabelId: Long,
)
