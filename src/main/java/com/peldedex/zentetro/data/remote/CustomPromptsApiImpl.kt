package com.peldedex.zentetro.data.remote

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** Custom prompts in the `custom_prompts` table; row access is scoped by the server to the user. */
class CustomPromptsApiImpl(supabaseClient: SupabaseClient) : CustomPromptsApi {

    private val table = supabaseClient.postgrest["custom_prompts"]

    /**
     * select(COLUMNS) makes the insert return the new row; without it there would be nothing to
     * decode.
     */
    override suspend fun insert(userId: String, title: String, promptText: String): CustomPromptRemote =
        table.insert(
            buildJsonObject {
                put("user_id", userId)
                put("title", title)
                put("prompt_text", promptText)
            }
        ) { select(COLUMNS) }.decodeSingle()

    /**
     * Filters on id only. Which rows the session may change is left to the server's row access.
     */
    override suspend fun update(id: Long, title: String, promptText: String) {
        table.update(
            buildJsonObject {
                put("title", title)
                put("prompt_text", promptText)
            }
        ) { filter { eq("id", id) } }
    }

    override suspend fun setFavourite(id: Long, isFavourite: Boolean) {
        table.update(buildJsonObject { put("is_favourite", isFavourite) }) { filter { eq("id", id) } }
    }

    override suspend fun delete(id: Long) {
        table.delete { filter { eq("id", id) } }
    }

    /**
     * There is no user filter, so this returns every row the session may read.
     */
    override suspend fun fetchAll(): List<CustomPromptRemote> =
        table.select(COLUMNS).decodeList()

    private companion object {
        // user_id is not selected, and CustomPromptRemote has no field for it.
        val COLUMNS = Columns.list("id", "title", "prompt_text", "is_favourite")
    }
}
