/*
 * Keeps insight prompts in the local database and serves them by insight type. syncPrompts pulls
 * every prompt from the remote API and upserts each one with a fresh timestamp. getPrompt only
 * reads the local table, so it returns null for a type until a sync has stored a row for it.
 * Errors in both methods are logged and swallowed.
 */
package com.peldedex.zentetro.data.local.repository.insight

import com.peldedex.zentetro.data.remote.InsightPromptsApi
import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.model.InsightType
import com.peldedex.zentetro.domain.repository.local.insight.InsightPromptRepository

import io.github.aakira.napier.Napier

import kotlin.time.Clock

class InsightPromptRepositoryImpl(
    private val database: ZenteTroDatabase,
    private val insightPromptsApi: InsightPromptsApi
) : InsightPromptRepository {

    override suspend fun getPrompt(insightType: InsightType): String? {
        return try {
            // Null comes back both when no row matches and when the query throws, so callers
            // cannot tell the two apart. SQLDelight's executeAsOneOrNull also throws if more than
            // one row matches.
            val cached = database.insightPromptQueries
                .getPromptByType(insightType.type)
                .executeAsOneOrNull()
            cached?.promptText
        } catch (e: Exception) {
            Napier.e("Error fetching prompt for $insightType from local DB: ${e.message}", throwable = e)
            null
        }
    }

    override suspend fun syncPrompts() {
        try {
            // A failure in the fetch or partway through the loop is caught below, so rows written
            // before it stay, and the remaining prompts wait for the next sync.
            val remotePrompts = insightPromptsApi.fetchAllPrompts()
            Napier.d("Synced ${remotePrompts.size} insight prompts from remote")
            // updatedAt is read again for each row, so rows in one sync can get slightly different
            // timestamps.
            remotePrompts.forEach { prompt ->
                database.insightPromptQueries.insertOrReplacePrompt(
                    insightType = prompt.insightType,
                    promptText = prompt.promptText,
                    systemMessage = prompt.systemMessage,
                    updatedAt = Clock.System.now().toEpochMilliseconds()
                )
            }
        } catch (e: Exception) {
            Napier.e("Error syncing insight prompts: ${e.message}", throwable = e)
        }
    }
}
