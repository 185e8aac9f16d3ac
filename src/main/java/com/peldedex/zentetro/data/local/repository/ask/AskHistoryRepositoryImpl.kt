/*
 * Keeps a local database copy of Ask threads and messages in step with the remote AskApi, and
 * serves screens only from that local copy. Reads are table queries turned into flows, so every
 * local write re-emits them. The sync methods pull(), pullMessages() and delete() do nothing
 * remote when the historySync flag is off, and each wraps its work in guarded() so that failures
 * come back as Result. A thread being deleted is first marked PENDING_DELETE. This mark keeps
 * pull() from writing it back, and pull() retries the remote delete before it writes the fetched
 * list.
 */
package com.peldedex.zentetro.data.local.repository.ask

import app.cash.sqldelight.coroutines.asFlow
import com.peldedex.zentetro.data.utils.mapToList
import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.model.ask.AskFeedback
import com.peldedex.zentetro.domain.model.ask.AskMessage
import com.peldedex.zentetro.domain.model.ask.AskThread
import com.peldedex.zentetro.domain.model.ask.AskThreadSummary
import com.peldedex.zentetro.domain.model.flags.AskFeatureFlagsProvider
import com.peldedex.zentetro.domain.repository.local.ask.AskHistoryRepository
import com.peldedex.zentetro.domain.repository.remote.AskApi
import io.github.aakira.napier.Napier
import java.util.concurrent.CancellationException
import kotlin.time.Clock
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

/**
 * Cache-first Ask history.
 *
 *   Lists + [observeMessages] read locally. Local deletes are hard deletes;
 *   remote deletes that fail stay marked PENDING_DELETE and are retried on
 *   the next pull.
 */
class AskHistoryRepositoryImpl(
    database: ZenteTroDatabase,
    private val askApi: AskApi,
    private val flags: AskFeatureFlagsProvider,
    private val dispatcher: CoroutineDispatcher = Dispatchers.Default,
    private val nowMs: () -> Long = { Clock.System.now().toEpochMilliseconds() },
    private val inFlight: AskInFlightRegistry = AskInFlightRegistry(),
) : AskHistoryRepository {

    private val db = database
    private val threads = database.askThreadQueries
    private val messages = database.askMessageQueries

    // Emits thread summaries joined with the latest assistant metadata; combine waits until both
    // queries have emitted once, then re-emits whenever either changes.
    override fun observeThreads(
        folderFilter: Long?,
        query: String,
    ): Flow<List<AskThreadSummary>> {
        val trimmed = query.trim()
        // A non-blank search wins over the folder filter and still receives it, even when it is
        // null; a blank query falls back to the folder list or to all threads.
        val rowsFlow = when {
            trimmed.isNotEmpty() -> threads.searchThreads(folderFilter, likePattern(trimmed))
            folderFilter != null -> threads.getThreadsForFolder(folderFilter)
            else -> threads.getThreads()
        }.asFlow().mapToList(dispatcher)
        val auxFlow = threads.latestAssistantMetaForThreads()
            .asFlow()
            .mapToList(dispatcher)
        return rowsFlow.combine(auxFlow, AskHistoryRepositoryImplObserveThreadsClosure())
    }

    override fun observeMessages(threadId: String): Flow<List<AskMessage>> =
        MessagesMappingFlow(messages.getMessages(threadId).asFlow().mapToList(dispatcher))

    // Silently succeeds with no work when historySync is off.
    override suspend fun pull(): Result<Unit> = guarded {
        if (!flags.current().historySync) return@guarded
        // Ids pending deletion are taken before the retry and are never
        // upserted by this pull.
        val pendingIds = threads.getPendingDeletes().executeAsList().map { it.id }.toSet()
        // The list is fetched before the retry, so a thread whose remote delete succeeds below can
        // still appear in remote; pendingIds keeps it from being upserted again.
        val remote = askApi.listThreads(PAGE_SIZE)
        retryPendingDeletes()
        // Only a full page passes a cutoff: a page of 200 whose oldest updatedAt is 1000 passes
        // 1000, while 150 threads pass 0.
        val minUpdatedAt = if (remote.size >= PAGE_SIZE) remote.minOf { it.updatedAt } else 0L
        // Upserts, pruning and orphan cleanup commit together, so observers never see a
        // half-applied page.
        db.transaction {
            for (thread in remote) {
                if (thread.id !in pendingIds) upsertSynced(thread)
            }
            threads.deleteThreadsNotIn(
                id = remote.map { it.id },
                updatedAt = minUpdatedAt,
            )
            // Drop messages whose thread no longer exists.
            messages.deleteOrphanMessages()
        }
    }

    override suspend fun pullMessages(threadId: String): Result<Unit> = guarded {
        if (!flags.current().historySync) return@guarded
        // Runs before the network call, so stale LOADING rows turn FAILED even if the fetch then
        // throws.
        failStaleLoading(threadId)
        val remote = askApi.getMessages(threadId)
        val remoteIds = remote.map { it.id }.toSet()
        val remoteReplyIds = remote.mapNotNull { it.replyTo }.toSet()
        val localRows = messages.getMessages(threadId).executeAsList()
        val localFeedback = localRows.associate { it.id to it.feedback }
        // Local-only unsent rows whose reply is not on the server are kept,
        // together with the turn they reply to.
        val protect = hashSetOf<String>()
        // Example: local unsent u1 replying to q1, with u1 absent remotely and no remote row
        // replying to q1, protects both u1 and q1; once the server holds a reply to q1, neither is
        // protected.
        for (row in localRows) {
            if (row.status != "SENT" && row.id !in remoteIds &&
                (row.replyTo == null || row.replyTo !in remoteReplyIds)
            ) {
                protect.add(row.id)
                row.replyTo?.let { protect.add(it) }
            }
        }
        // Deletes run before the upsert, so a remote message that is also a local row is rewritten
        // as SENT rather than lost.
        db.transaction {
            // 1. Sent rows not kept are dropped; the server page re-adds the
            //    ones it still has.
            localRows
                .filter { it.status == "SENT" && it.id !in protect }
                .forEach { messages.deleteMessage(it.id) }
            // 2. Unsent rows that are neither kept nor on the server are dropped.
            localRows
                .filter {
                    it.status != "SENT" &&
                        it.id !in protect && it.id !in remoteIds
                }
                .forEach { messages.deleteMessage(it.id) }
            // 3. Server page is upserted as SENT, keeping local feedback when set.
            for (msg in remote) {
                messages.upsertMessage(
                    id = msg.id,
                    threadId = threadId,
                    role = msg.role.wire(),
                    content = msg.content,
                    sourcesJson = msg.sources.toJson(),
                    metaJson = msg.meta?.toJson() ?: "{}",
                    replyTo = msg.replyTo,
                    status = "SENT",
                    feedback = localFeedback[msg.id] ?: msg.feedback?.name,
                    createdAt = msg.createdAt,
                )
            }
        }
    }

    override suspend fun delete(threadId: String): Result<Unit> = guarded {
        // An unknown thread id returns success without touching anything.
        val row = threads.getThread(threadId).executeAsOneOrNull() ?: return@guarded
        // With sync off, the delete is local only and never reaches the server.
        if (!flags.current().historySync) {
            hardDelete(threadId)
            return@guarded
        }
        // Mark first so a pull cannot restore the thread while the remote
        // delete is pending.
        threads.setSyncState("PENDING_DELETE", threadId)
        // A failed remote delete is logged and still reported as success; the thread stays
        // PENDING_DELETE until retryPendingDeletes succeeds.
        try {
            askApi.deleteThread(threadId)
            hardDelete(threadId)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Napier.w("Ask thread delete deferred (${row.id}): ${e.message}")
        }
    }

    // Writes locally only, outside guarded, so database exceptions reach the caller.
    override suspend fun setFeedback(messageId: String, feedback: AskFeedback?) {
        messages.setFeedback(feedback?.name, messageId)
    }

    // Each pending thread is tried on its own; one failure is logged and the loop continues, while
    // cancellation stops it.
    private suspend fun retryPendingDeletes() {
        for (row in threads.getPendingDeletes().executeAsList()) {
            try {
                askApi.deleteThread(row.id)
                hardDelete(row.id)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Napier.w("Ask pending delete retry failed (${row.id}): ${e.message}")
            }
        }
    }

    // Messages go first and both deletes share one transaction, so no thread is left with a
    // partial message set.
    private fun hardDelete(threadId: String) {
        db.transaction {
            messages.deleteForThread(threadId)
            threads.deleteThread(threadId)
        }
    }

    private fun failStaleLoading(threadId: String) {
        // Example: now 1_000_000 gives cutoff 880_000; a LOADING row created at 870_000 that is
        // not in inFlight becomes FAILED.
        val cutoff = nowMs() - STALE_LOADING_MS
        messages.getMessages(threadId).executeAsList()
            .filter {
                it.status == "LOADING" &&
                    it.createdAt < cutoff &&
                    !inFlight.contains(it.id)
            }
            .forEach { messages.updateStatus("FAILED", it.id) }
    }

    private fun upsertSynced(thread: AskThread) =
        threads.upsertThread(
            id = thread.id,
            title = thread.title,
            scopeJson = thread.scope.toJson(),
            origin = thread.origin,
            originFolderId = thread.originFolderId,
            createdAt = thread.createdAt,
            updatedAt = thread.updatedAt,
            syncState = "SYNCED",
        )

    // Cancellation is rethrown so coroutine cancellation still propagates; every other exception
    // becomes Result.failure.
    private suspend fun guarded(block: suspend () -> Unit): Result<Unit> = try {
        block()
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    private companion object {
        /**
         * Serves as both the request limit and the full-page test in pull().
         */
        const val PAGE_SIZE = 200

        // LOADING rows older than this that are not in flight are marked
        // FAILED when messages are pulled.
        const val STALE_LOADING_MS = 120_000L

        // Substring LIKE pattern; `\` escapes the wildcards so `%` and `_`
        // match literally.
        fun likePattern(trimmed: String): String {
            // Backslashes are escaped first so the ones added for % and _ are not doubled; "50%_x"
            // becomes "%50\%\_x%".
            val escaped = trimmed
                .replace("\\", "\\\\")
                .replace("%", "\\%")
                .replace("_", "\\_")
            return "%$escaped%"
        }
    }
}
