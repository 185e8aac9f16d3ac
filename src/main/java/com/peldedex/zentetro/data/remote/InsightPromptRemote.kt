package com.peldedex.zentetro.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A row of `insight_prompts`: the system prompt used for one insight type. */
@Serializable
data class InsightPromptRemote(
    val id: Long,
    @SerialName("insight_type") val insightType: String,
    @SerialName("prompt_text") val promptText: String,
    @SerialName("system_message") val systemMessage: String? = null,
)
