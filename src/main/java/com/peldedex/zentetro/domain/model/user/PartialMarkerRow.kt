/*
 * Serializable record pairing a local recording id with an optional transcribed-seconds count and
 * reason text.
 */
package com.peldedex.zentetro.domain.model.user

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both nullable fields default to null, so decoding accepts input that omits their keys.
 */
@Serializable
data class PartialMarkerRow(
    @SerialName("local_recording_id")
    val localRecordingId: Int,

    @SerialName("transcribed_seconds")
    val transcribedSeconds: Int? = null,

    @SerialName("partial_reason")
    val partialReason: String? = null,
)
