package com.peldedex.zentetro.domain.model.user

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 可恢复的用户设置
 */
@Serializable
data class UserRestorableSettings(
    @SerialName("speaker_detection_enabled")
    val speakerDetectionEnabled: Boolean = false,

    @SerialName("multilingual_translation_enabled")
    val multilingualTranslationEnabled: Boolean = false,

    @SerialName("auto_delete_audio")
    val autoDeleteAudio: Boolean = false,

    @SerialName("current_streak")
    val currentStreak: Int? = null,

    @SerialName("longest_streak")
    val longestStreak: Int? = null,

    @SerialName("last_app_open_timestamp")
    val lastAppOpenTimestamp: Long? = null
)
