package com.peldedex.zentetro.data.remote.share.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The shared recording in a `share-resolve` reply; other keys are ignored. */
@Serializable
data class RecordingData(
    val id: Long,
)

/** One insight of the shared recording in a `share-resolve` reply. */
@Serializable
data class InsightData(
    @SerialName("insight_type") val insightType: String,
    val content: String,
    @SerialName("target_language") val targetLanguage: String? = null,
)
