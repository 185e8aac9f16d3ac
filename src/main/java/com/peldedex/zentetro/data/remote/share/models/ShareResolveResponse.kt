/*
 * Kotlinx.serialization model for a resolve reply: a recording, a list of insights, and a nullable
 * audioUrl read from the JSON key audio_url.
 */
package com.peldedex.zentetro.data.remote.share.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ShareResolveResponse(
    val recording: RecordingData,
    val insights: List<InsightData>,
    @SerialName("audio_url") val audioUrl: String?,
)
