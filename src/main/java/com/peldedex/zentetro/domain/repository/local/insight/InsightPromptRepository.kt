/*
 * Declares a prompt sync plus a nullable prompt lookup per InsightType.
 */
package com.peldedex.zentetro.domain.repository.local.insight

import com.peldedex.zentetro.domain.model.InsightType

interface InsightPromptRepository {
    suspend fun syncPrompts()
    suspend fun getPrompt(insightType: InsightType): String?
}
