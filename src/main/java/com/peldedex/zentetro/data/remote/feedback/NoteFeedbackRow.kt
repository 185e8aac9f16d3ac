package com.peldedex.zentetro.data.remote.feedback

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A single feedback entry on a note.
 *
 * `target` and `rating` are required; every other field has a default and is
 * omitted from the encoded output while it still holds that default.
 */
@Serializable
data class NoteFeedbackRow(
    @SerialName("local_recording_id") val localRecordingId: Int? = null,
    @SerialName("target") val target: String,
    @SerialName("target_ref") val targetRef: String = "",
    @SerialName("rating") val rating: Int,
    @SerialName("reasons") val reasons: List<String> = emptyList(),
    @SerialName("comment") val comment: String? = null,
)
