package com.peldedex.zentetro.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Row shape for queries that fetch only the `local_recording_id` column.
 */
@Serializable
internal data class CallLinkExistsRow(
    @SerialName("local_recording_id") val localRecordingId: Int,
)
