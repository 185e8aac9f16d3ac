package com.peldedex.zentetro.data.local.repository.ask

import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.model.ask.AskError
import com.peldedex.zentetro.domain.model.ask.AskOrigin
import com.peldedex.zentetro.domain.model.ask.AskQuota
import com.peldedex.zentetro.domain.model.ask.AskRequest
import com.peldedex.zentetro.domain.model.ask.AskStreamEvent
import com.peldedex.zentetro.domain.repository.local.ask.AskRepository
import com.peldedex.zentetro.domain.repository.remote.AskApi
import com.peldedex.zentetro.domain.usecase.features.ask.AskQuotaStore

import kotlin.time.Clock
import kotlin.uuid.Uuid

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext

/**
 * Local-first Ask repository: threads and messages are kept in the local
 * database, answers are streamed from the Ask API.
 */
class AskRepositoryImpl(
    database: ZenteTroDatabase,
    internal val askApi: AskApi,
    internal val quotaStore: AskQuotaStore,
    /** Delays (ms) before retries 1..N. */
    internal val retryDelaysMs: List<Long> = listOf(1_000L, 2_000L, 3_000L),
    internal val delayFn: suspend (Long) -> Unit = { kotlinx.coroutines.delay(it) },
    internal val newMessageId: () -> String = { Uuid.random().toString().lowercase() },
    internal val nowMs: () -> Long = { Clock.System.now().toEpochMilliseconds() },
    /** Min interval between DB content writes during streaming. */
    internal val contentWriteIntervalMs: Long = 120L,
    /** One-thread-one-stream guard. */
    internal val inFlight: AskInFlightRegistry = AskInFlightRegistry(),
) : AskRepository {

    internal val db = database
    internal val threads = database.askThreadQueries
    internal val messages = database.askMessageQueries

    override fun ask(request: AskRequest): Flow<AskStreamEvent> =
        askInternal(request).flowOn(Dispatchers.Default)

    private fun askInternal(request: AskRequest): Flow<AskStreamEvent> =
        flow(AskRepositoryImplAskInternalClosure(request, this))

    override fun retry(messageId: String, tz: String, locale: String): Flow<AskStreamEvent> = flow {
        val q = messages.getMessage(messageId).executeAsOneOrNull()
            ?: throw AskError.Generic("retry_missing")
        val thread = threads.getThread(q.threadId).executeAsOneOrNull()
            ?: throw AskError.NotFound
        val folderId = thread.originFolderId
        // Same-turn retry: reuses the question's message id and the thread's stored scope and origin.
        val req = AskRequest(
            question = q.content,
            threadId = thread.id,
            messageId = messageId,
            scope = parseScope(thread.scopeJson),
            origin = if (thread.origin == "folder" && folderId != null)
                AskOrigin.Folder(folderId, "") else AskOrigin.Home,
            tz = tz,
            locale = locale,
        )
        // Goes through ask(), not askInternal(), so the retried stream also runs on
        // Dispatchers.Default.
        emitAll(ask(req))
    }

    override suspend fun quota(tz: String): Result<AskQuota> {
        val q = try {
            askApi.quota(tz)
        } catch (e: kotlin.coroutines.cancellation.CancellationException) {
            throw e
        } catch (e: Exception) {
            return Result.failure(e)
        }
        // The store is updated only after the fetch succeeds, so a failed fetch leaves the cached
        // quota untouched.
        return try {
            quotaStore.update(q)
            Result.success(q)
        } catch (e: kotlin.coroutines.cancellation.CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Persist the thread (titled by the question) + user message + loading assistant.
     * Returns the id of the assistant row.
     */
    internal fun prepare(req: AskRequest): String {
        // One timestamp is shared by the thread and the message rows, so they carry the same time.
        val now = nowMs()
        return db.transactionWithResult {
            // A new thread is titled by the trimmed question, cut to TITLE_MAX (80) characters; an
            // existing thread only gets its timestamp bumped.
            if (threads.getThread(req.threadId).executeAsOneOrNull() == null) {
                threads.upsertThread(
                    req.threadId, req.question.trim().take(TITLE_MAX),
                    req.scope.toJson(), req.origin.wire,
                    (req.origin as? AskOrigin.Folder)?.folderId,
                    now, now, "LOCAL",
                )
            } else {
                threads.touchThread(now, req.threadId)
            }

            messages.insertMessage(
                req.messageId, req.threadId, "user", req.question, "[]", "{}", null,
                "SENT", null, now,
            )

            // If this turn already has an assistant row (a resend re-enters here),
            // reuse it in place — no second row.
            val prior = messages.getAssistantReplyingTo(req.messageId).executeAsOneOrNull()
            // Reusing the prior row also resets its createdAt, so a resent turn's answer sorts as
            // if just created.
            if (prior != null) {
                // Clear stale content before the fresh stream.
                messages.updateContent("", prior.id)
                messages.updateStatus("LOADING", prior.id)
                messages.updateCreatedAt(now, prior.id)
                prior.id
            } else {
                // The temp id comes from the question id, so one question maps to at most one
                // pending assistant row.
                val pendingId = "$PENDING_PREFIX${req.messageId}"
                messages.insertMessage(
                    pendingId, req.threadId, "assistant", "", "[]", "{}", req.messageId,
                    "LOADING", null, now,
                )
                pendingId
            }
        }
    }

    /** Swap the temp id for the server id once AssistantCreated arrives. */
    internal fun rekey(oldId: String, newId: String): String {
        // Returns early so an unchanged id never deletes or rekeys its own row.
        if (oldId == newId) return oldId
        // Both branches run in one transaction, so readers never see the temp row and the
        // server-id row at the same time.
        db.transaction {
            val existing = messages.getMessage(newId).executeAsOneOrNull()
            if (existing != null) {
                // NEW-id collision: reuse the EXISTING row, drop the temp,
                // and put it back into LOADING.
                messages.deleteMessage(oldId)
                messages.updateStatus("LOADING", newId)
            } else {
                // common path: temp → server id
                messages.rekeyMessage(newId, oldId)
            }
        }
        return newId
    }

    /**
     * Terminal-failed write that survives parent-scope cancellation.
     * NonCancellable keeps the write honored even when the calling job is
     * already cancelled.
     */
    internal suspend fun markFailed(assistantId: String, content: StringBuilder) {
        // The failed write runs under NonCancellable, so it completes even if the collector was
        // cancelled mid-stream.
        withContext(NonCancellable, AskRepositoryImplMarkFailedClosure2(content, this, assistantId))
    }

    private companion object {
        const val TITLE_MAX = 80
        // Prefix of the temporary assistant id used until the server assigns one.
        const val PENDING_PREFIX = "pending-"
    }
}
