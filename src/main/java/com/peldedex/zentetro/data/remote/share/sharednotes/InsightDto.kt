package com.peldedex.zentetro.data.remote.share.sharednotes

import com.peldedex.zentetro.domain.model.share.SharedNoteInsight
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so absent JSON keys decode without failing.
 */
@Serializable
internal data class InsightDto(
    @SerialName("insight_type") val insightType: String? = null,
    val content: String? = null,
    @SerialName("target_language") val targetLanguage: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
) {
    fun toDomain(): SharedNoteInsight? {
        // Insight type and content are required: a payload missing either yields null instead of a
        // partial insight, so callers must skip nulls.
        val type = insightType ?: return null
        val text = content ?: return null
        return SharedNoteInsight(
            insightType = type,
            content = text,
            targetLanguage = targetLanguage,
            createdAt = instantOf(createdAt),
        )
    }
}
