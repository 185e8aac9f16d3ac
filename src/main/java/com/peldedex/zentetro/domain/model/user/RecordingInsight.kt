package com.peldedex.zentetro.domain.model.user

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A row of the `recording_insights` table. [id] and [createdAt] are left null on writes so the
 * database fills them; [targetLanguage] null is the untranslated insight.
 */
@Serializable
data class RecordingInsight(
    val id: Long? = null,
    @SerialName("user_id") val userId: String? = null,
    @SerialName("local_recording_id") val localRecordingId: Long,
    @SerialName("insight_type") val insightType: String,
    val content: String,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("target_language") val targetLanguage: String? = null,
)
