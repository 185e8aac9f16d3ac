package com.peldedex.zentetro.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The user's own insight prompts on the server. */
interface CustomPromptsApi {
    /**
     * Returns the stored row, so the caller gets the server id used by update, setFavourite and
     * delete.
     */
    suspend fun insert(userId: String, title: String, promptText: String): CustomPromptRemote
    suspend fun update(id: Long, title: String, promptText: String)
    suspend fun setFavourite(id: Long, isFavourite: Boolean)
    suspend fun delete(id: Long)

    /** Every prompt the signed-in user may read. */
    suspend fun fetchAll(): List<CustomPromptRemote>
}

/** A row of `custom_prompts`. */
@Serializable
data class CustomPromptRemote(
    val id: Long,
    val title: String,
    @SerialName("prompt_text") val promptText: String,
    @SerialName("is_favourite") val isFavourite: Boolean = false,
)
