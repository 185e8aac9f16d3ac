package com.peldedex.zentetro.domain.model.user

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The `openai_gpt_models` row embedded in `user_stats`: the model name chat-proxy is asked for. */
@Serializable
data class OpenAiGptModel(
    @SerialName("model_id") val modelId: String,
)
