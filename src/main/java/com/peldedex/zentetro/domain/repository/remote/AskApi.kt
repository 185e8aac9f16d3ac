/*
 * Declares the remote calls behind asking: ask streams its answer as a Flow of events, while
 * quota, thread listing (limit defaults to 200), message fetching and thread deletion are one-shot
 * suspend calls.
 */
package com.peldedex.zentetro.domain.repository.remote

import com.peldedex.zentetro.domain.model.ask.AskMessage
import com.peldedex.zentetro.domain.model.ask.AskQuota
import com.peldedex.zentetro.domain.model.ask.AskRequest
import com.peldedex.zentetro.domain.model.ask.AskStreamEvent
import com.peldedex.zentetro.domain.model.ask.AskThread
import kotlinx.coroutines.flow.Flow

interface AskApi {
    fun ask(request: AskRequest): Flow<AskStreamEvent>
    suspend fun quota(tz: String): AskQuota
    suspend fun listThreads(limit: Int = 200): List<AskThread>
    suspend fun getMessages(threadId: String): List<AskMessage>
    suspend fun deleteThread(threadId: String)
}
