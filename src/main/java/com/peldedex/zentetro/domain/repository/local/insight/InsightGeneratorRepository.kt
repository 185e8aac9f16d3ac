package com.peldedex.zentetro.domain.repository.local.insight

import com.aallam.openai.api.core.Usage
import com.peldedex.zentetro.domain.model.InsightType
import kotlinx.coroutines.flow.Flow

interface InsightGeneratorRepository {
    /**
     * A null target language means the untranslated insight. Each emission pairs the text so far
     * with the token usage seen so far, null until the proxy reports it.
     */
    suspend fun generateInsight(
        transcript: String,
        insightType: InsightType,
        targetLanguage: String? = null,
        userNotes: String? = null,
    ): Flow<Pair<String, Usage?>>

    /**
     * Generate a custom insight using ad-hoc prompt text.
     */
    suspend fun generateCustomInsight(
        transcript: String,
        customPrompt: String,
        customTitle: String,
    ): Flow<Pair<String, Usage?>>
}
