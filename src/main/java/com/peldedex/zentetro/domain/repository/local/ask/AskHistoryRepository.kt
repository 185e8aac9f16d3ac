/*
 * Declares Ask history: Flows of thread summaries and of one thread's messages, plus suspending
 * pulls, thread deletion and per-message feedback.
 */
package com.peldedex.zentetro.domain.repository.local.ask

import com.peldedex.zentetro.domain.model.ask.AskFeedback
import com.peldedex.zentetro.domain.model.ask.AskMessage
import com.peldedex.zentetro.domain.model.ask.AskThreadSummary
import kotlinx.coroutines.flow.Flow

interface AskHistoryRepository {
    fun observeThreads(
        folderFilter: Long?,
        query: String,
    ): Flow<List<AskThreadSummary>>

    fun observeMessages(threadId: String): Flow<List<AskMessage>>

    /** Pulls the user's threads. */
    suspend fun pull(): Result<Unit>

    suspend fun pullMessages(threadId: String): Result<Unit>

    suspend fun delete(threadId: String): Result<Unit>

    /**
     * Unlike the other writes, this returns no Result, so any failure can only surface as an
     * exception.
     */
    suspend fun setFeedback(messageId: String, feedback: AskFeedback?)
}
