/*
 * Exposes the chats stored in SQLDelight for a recording as reactive flows, and creates or renames
 * chats on the injected dispatcher. Recording ids are Int for callers but are stored as text, so
 * each query converts them with toString before use.
 */
package com.peldedex.zentetro.data.local.repository

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import app.cash.sqldelight.coroutines.mapToOne
import com.peldedex.zentetro.database.ZenteTroDatabase
import database.ChatEntity
import database.ChatEntityQueries
import database.GetAllChats
import kotlin.time.Clock
import kotlin.uuid.Uuid
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

class ChatRepository internal constructor(
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default,
    zenteTroDatabase: ZenteTroDatabase,

    ) {

    private val chatEntityQueries: ChatEntityQueries = zenteTroDatabase.chatEntityQueries

    /**
     * The list is re-queried and emitted again whenever the chat table reports a change, so
     * collectors see inserts and title updates.
     */
    fun getChatsStream(recordingId:Int): Flow<List<GetAllChats>> =
        chatEntityQueries.getAllChats(recordingId.toString()).asFlow().mapToList(defaultDispatcher)

    /**
     * mapToOne expects the query to yield exactly one row for the given id.
     */
    fun getChatStream(chatId:String): Flow<ChatEntity> =
        chatEntityQueries.getChatById(chatId).asFlow().mapToOne(defaultDispatcher)

    suspend fun createChat(recordingId: Int) = withContext(defaultDispatcher) {
        // The id is a random UUID made here, not by the database. It is returned so the caller can
        // address the new chat, whose title starts as null.
        val id = Uuid.random().toString()
        chatEntityQueries.insertChat(id,null, Clock.System.now(),recordingId.toString())
        return@withContext id
    }

    suspend fun updateChatTitle(chatId:String,title:String) = withContext(defaultDispatcher) {
        chatEntityQueries.updateChatTitle(title,chatId)
    }
}
