/*
 * Marks an assistant message FAILED, first saving any partially streamed text; an empty buffer
 * leaves stored content unchanged. Returns the status update's QueryResult.
 */
package com.peldedex.zentetro.data.local.repository.ask

import app.cash.sqldelight.db.QueryResult

import kotlinx.coroutines.CoroutineScope

internal class AskRepositoryImplMarkFailedClosure2(
    private val content: StringBuilder,
    private val repository: AskRepositoryImpl,
    private val assistantId: String,
) : suspend (CoroutineScope) -> QueryResult<Long> {

    override suspend fun invoke(scope: CoroutineScope): QueryResult<Long> {
        if (content.isNotEmpty()) repository.messages.updateContent(content.toString(), assistantId)
        return repository.messages.updateStatus("FAILED", assistantId)
    }
}
