/*
 * Fetches the insight_prompts table through Supabase Postgrest and decodes each row into an
 * InsightPromptRemote.
 */
package com.peldedex.zentetro.data.remote

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.postgrest

/**
 * Reads prompts from the Supabase `insight_prompts` table.
 */
class InsightPromptsApi(supabaseClient: SupabaseClient) {

    private val table = supabaseClient.postgrest["insight_prompts"]

    suspend fun fetchAllPrompts(): List<InsightPromptRemote> {
        // No filter or range is passed to select, so every readable row is requested in one call.
        return table.select().decodeList()
    }
}
