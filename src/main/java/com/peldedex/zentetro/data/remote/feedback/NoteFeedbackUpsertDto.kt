/*
 * Holds one note-feedback submission as a kotlinx.serialization payload, with each property
 * written under the snake_case JSON key given by its SerialName.
 */
package com.peldedex.zentetro.data.remote.feedback

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * localRecordingId and comment have no defaults, so every caller must pass them, even as null;
 * only askMessageId may be left out when the object is built.
 */
@Serializable
data class NoteFeedbackUpsertDto(
    @SerialName("local_recording_id") val localRecordingId: Int?,
    @SerialName("target") val target: String,
    @SerialName("target_ref") val targetRef: String,
    @SerialName("rating") val rating: Int,
    @SerialName("reasons") val reasons: List<String>,
    @SerialName("comment") val comment: String?,
    @SerialName("app_version") val appVersion: String,
    @SerialName("platform") val platform: String,
    // Only encoded when non-null.
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    @SerialName("ask_message_id") val askMessageId: String? = null
)
