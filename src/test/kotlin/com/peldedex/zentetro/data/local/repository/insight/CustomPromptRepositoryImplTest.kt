package com.peldedex.zentetro.data.local.repository.insight

import com.peldedex.zentetro.data.remote.CustomPromptsApi
import com.peldedex.zentetro.data.remote.CustomPromptRemote
import com.peldedex.zentetro.domain.usecase.features.account.GetUserIdUseCase
import com.peldedex.zentetro.testing.inMemoryDatabase
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

class CustomPromptRepositoryImplTest {
    /** The server's prompts; while [online] is false every call fails. */
    private class Server(var prompt: CustomPromptRemote, var online: Boolean = true) : CustomPromptsApi {
        override suspend fun insert(userId: String, title: String, promptText: String) = error("unexpected insert")
        override suspend fun update(id: Long, title: String, promptText: String) {
            check(online) { "offline" }
            prompt = prompt.copy(title = title, promptText = promptText)
        }
        override suspend fun setFavourite(id: Long, isFavourite: Boolean) = error("unexpected setFavourite")
        override suspend fun delete(id: Long) = error("unexpected delete")
        override suspend fun fetchAll(): List<CustomPromptRemote> = listOf(prompt).also { check(online) { "offline" } }
    }

    @Test
    fun anEditMadeOfflineSurvivesTheNextSync() = runBlocking {
        val db = inMemoryDatabase()
        val server = Server(CustomPromptRemote(id = 7, title = "Dates", promptText = "List the dates"))
        val userId = GetUserIdUseCase(createSupabaseClient("http://127.0.0.1:9", "anon") { install(Postgrest) }, Dispatchers.IO)
        val repository = CustomPromptRepositoryImpl(db, server, userId)
        repository.syncPrompts()
        val id = db.customPromptQueries.getAllPrompts().executeAsOne().id

        // The edit lands at a later millisecond than the sync.
        delay(2)
        server.online = false
        repository.updatePrompt(id, "Dates", "List every date").getOrThrow()
        server.online = true
        repository.syncPrompts()

        assertEquals(listOf("List every date"), db.customPromptQueries.getAllPrompts().executeAsList().map { it.promptText })
        assertEquals("List every date", server.prompt.promptText)
    }
}
