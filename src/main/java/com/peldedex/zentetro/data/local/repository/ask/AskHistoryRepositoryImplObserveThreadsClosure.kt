package com.peldedex.zentetro.data.local.repository.ask

import com.peldedex.zentetro.domain.model.ask.AskMessageMeta
import com.peldedex.zentetro.domain.model.ask.AskThreadSummary

import database.AskThread
import database.LatestAssistantMetaForThreads

/**
 * Joins thread rows with the latest assistant metadata into [AskThreadSummary] values.
 *
 * When a thread has no metadata (or the metadata lacks a range or folder set), the thread's own
 * scope is used instead.
 */
internal class AskHistoryRepositoryImplObserveThreadsClosure :
    suspend (List<AskThread>, List<LatestAssistantMetaForThreads>) -> List<AskThreadSummary> {
    override suspend fun invoke(
        threadRows: List<AskThread>,
        metaRows: List<LatestAssistantMetaForThreads>,
    ): List<AskThreadSummary> {
        // If several meta rows share a threadId, associate keeps the last one, so that row's
        // metadata wins.
        val latestMetaByThread = metaRows.associate { it.threadId to parseMeta(it.metaJson) }
        // Output keeps threadRows order and size; threads without any meta row still appear.
        return threadRows.map { thread ->
            val meta: AskMessageMeta? = latestMetaByThread[thread.id]
            AskThreadSummary(
                thread.toDomain(),
                meta?.notesRead,
                meta?.range ?: thread.toDomain().scope.range,
                meta?.folderIds ?: thread.toDomain().scope.folderIds,
            )
        }
    }
}
