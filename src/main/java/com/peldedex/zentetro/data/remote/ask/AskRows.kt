package com.peldedex.zentetro.data.remote.ask

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A row of `ask_threads`; the times are ISO instants. */
@Serializable
data class AskThreadRow(
    val id: String,
    val title: String,
    val scope: AskScopeWireDto? = null,
    val origin: String,
    @SerialName("origin_folder_id") val originFolderId: Long? = null,
    @SerialName("created_at") val createdAt: String,
    @SerialName("updated_at") val updatedAt: String,
)

/** A row of `ask_messages`; [role] is `user` or `assistant`. */
@Serializable
data class AskMessageRow(
    val id: String,
    @SerialName("thread_id") val threadId: String,
    val role: String,
    val content: String,
    val sources: List<AskSourceDto> = emptyList(),
    val meta: AskMessageMetaDto? = null,
    @SerialName("reply_to") val replyTo: String? = null,
    @SerialName("created_at") val createdAt: String,
)

/** One note cited by an answer. */
@Serializable
data class AskSourceDto(
    val n: Int,
    val localRecordingId: Int,
    val title: String,
    val dateTime: String? = null,
    val durationSec: Int? = null,
)

/** The `sources` frame of an answer stream. */
@Serializable
data class AskSourcesDto(
    val sources: List<AskSourceDto> = emptyList(),
)

/** The reply to the `quota` action. */
@Serializable
data class QuotaResponseDto(
    val quota: QuotaDto,
)
