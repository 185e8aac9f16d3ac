/*
 * Declares custom prompts stored as the database CustomPrompt type: a Flow of all prompts, a
 * nullable lookup by id, Result-wrapped writes keyed by Long id, and a sync.
 */
package com.peldedex.zentetro.domain.repository.local.insight

import database.CustomPrompt
import kotlinx.coroutines.flow.Flow

interface CustomPromptRepository {
    fun getAllPrompts(): Flow<List<CustomPrompt>>
    suspend fun getPromptById(id: Long): CustomPrompt?
    suspend fun savePrompt(title: String, promptText: String): Result<Unit>
    suspend fun updatePrompt(id: Long, title: String, promptText: String): Result<Unit>
    suspend fun setFavourite(id: Long, favourite: Boolean): Result<Unit>
    suspend fun deletePrompt(id: Long): Result<Unit>
    suspend fun syncPrompts()
}
