/*
 * Holds one user's token usage, recording count, chosen model and app settings, decoded from
 * serialized data whose snake_case keys map to these properties.
 */
package com.peldedex.zentetro.domain.model.user

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The userId property is the only one without a default, so decoding fails when "user_id" is
 * absent; any other missing key takes its default, so modelId becomes 1.
 */
@Serializable
data class UserStats(
    @SerialName("total_tokens_consumed") val totalTokens: Int = 0,
    @SerialName("prompt_tokens_consumed") val promptTokensConsumed: Int = 0,
    @SerialName("completion_tokens_consumed") val completionTokensConsumed: Int = 0,
    @SerialName("user_id") val userId: String,
    @SerialName("model_id") val modelId: Long = 1,
    @SerialName("recordings_count") val recordingsCount: Int = 0,
    @SerialName("product_id") val productId: String? = null,
    @SerialName("openai_gpt_models") val openaiGptModels: OpenAiGptModel? = null,
    @SerialName("user_app_preference") val userAppPreference: String? = null,
    @SerialName("auto_delete_audio") val autoDeleteAudio: Boolean = false,
    @SerialName("user_persona") val userPersona: String? = null,
    @SerialName("speaker_detection_enabled") val speakerDetectionEnabled: Boolean = false,
    @SerialName("multilingual_translation_enabled") val multilingualTranslationEnabled: Boolean = false,
) {
    /**
     * Left empty so extension functions can be declared on UserStats.Companion and called on the
     * class name.
     */
    companion object
}
