/*
 * Keeps recording insights in the local SQLDelight table and mirrors each change to a remote
 * insights API whenever getUserIdUseCase yields a cloud user id; with no id, every remote step is
 * skipped and only the local table is used. Inserts, updates and deletes write locally before
 * calling the server, while replaceUntranslatedInsight commits remotely first. The single-insight
 * getters read the local row and fall back to the server only on a miss, caching any hit locally.
 * Rows copied from the server are stored with a createdAt taken from stableCreatedAt, which
 * receives the remote timestamp and the current local time.
 */
package com.peldedex.zentetro.data.local.repository.insight

import app.cash.sqldelight.coroutines.asFlow
import com.peldedex.zentetro.data.local.repository.util.toSerializable
import com.peldedex.zentetro.data.remote.RecordingInsightsApi
import com.peldedex.zentetro.data.utils.mapToList
import com.peldedex.zentetro.data.utils.mapToOneOrNull
import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.model.InsightType
import com.peldedex.zentetro.domain.model.user.RecordingInsight
import com.peldedex.zentetro.domain.repository.local.insight.InsightRepository
import com.peldedex.zentetro.domain.usecase.features.account.GetUserIdUseCase
import io.github.aakira.napier.Napier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlin.time.Clock
import kotlinx.coroutines.CancellationException

internal class InsightRepositoryImpl(
    private val recordingInsightsApi: RecordingInsightsApi,
    private val getUserIdUseCase: GetUserIdUseCase,
    database: ZenteTroDatabase
) : InsightRepository {
    /**
     * Every local read, write and transaction in this class goes through this one query object
     * taken from the database.
     */
    private val insightQueries = database.recordingInsightQueries

    override suspend fun insertInsight(
        localRecordingId: Long,
        insightType: InsightType,
        content: String,
        targetLanguage: String?
    ): Result<Unit> = runCatching {
        // The local row is stamped with wall-clock time in the system time zone; the remote copy
        // is sent with a null id and a null createdAt.
        val currentDateTime = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
        insightQueries.insertInsight(null, localRecordingId, insightType.type, content, currentDateTime, targetLanguage)

        // The local insert has already happened here, so a throwing remote insert makes
        // runCatching return a failure while the new local row stays in place.
        val cloudUserId = getUserIdUseCase(Unit).getOrNull()
        if (cloudUserId != null) {
            val remoteInsight = RecordingInsight(
                null,
                cloudUserId,
                localRecordingId,
                insightType.type,
                content,
                null,
                targetLanguage
            )
            recordingInsightsApi.insertInsight(remoteInsight)
        }
        Unit
    }

    override suspend fun updateInsight(
        localRecordingId: Long,
        insightType: InsightType,
        content: String,
        targetLanguage: String?
    ): Result<Unit> = runCatching {
        // A non-null language targets that translation row; a null language uses the update query
        // that takes no language parameter at all.
        if (targetLanguage != null) {
            insightQueries.updateInsightContentWithLanguage(content, localRecordingId, insightType.type, targetLanguage)
        } else {
            insightQueries.updateInsightContent(content, localRecordingId, insightType.type)
        }
        
        // As in insertInsight, the local update is already applied when the remote call runs, so a
        // remote error yields a failed Result over a changed local table.
        val cloudUserId = getUserIdUseCase(Unit).getOrNull()
        if (cloudUserId != null) {
            val remoteInsight = RecordingInsight(
                null,
                cloudUserId,
                localRecordingId,
                insightType.type,
                content,
                null,
                targetLanguage
            )
            recordingInsightsApi.updateInsight(remoteInsight)
        }
        Unit
    }

    override suspend fun replaceUntranslatedInsight(
        localRecordingId: Long,
        insightType: InsightType,
        content: String,
    ): Result<Unit> = try {
        // One instant feeds both the ISO string sent to the server and the local createdAt, so the
        // two copies record the same moment.
        val nowInstant = Clock.System.now()
        val now = nowInstant.toLocalDateTime(TimeZone.currentSystemDefault())
        // With no cloud id, only the local transaction below runs and the call still returns
        // success.
        val cloudUserId = getUserIdUseCase(Unit).getOrNull()
        // Commit the server blob first; a failure here is returned as a failed result
        // before any local change is made.
        if (cloudUserId != null) {
            recordingInsightsApi.replaceUntranslatedInsight(
                userId = cloudUserId,
                localRecordingId = localRecordingId,
                insightType = insightType.type,
                content = content,
                createdAtIso = nowInstant.toString(),
            )
        }

        // Reconcile the untranslated local row (replace or insert), then drop every
        // translation row for this recording + type so all languages are regenerated
        // from the new content, all inside one local transaction.
        insightQueries.transaction {
            // An existing untranslated row is updated in place; otherwise a new row is inserted
            // with a null id and a null language.
            val untranslatedExists = insightQueries
                .getUntranslatedInsightIds(localRecordingId, insightType.type)
                .executeAsList()
                .isNotEmpty()
            if (untranslatedExists) {
                insightQueries.replaceUntranslatedInsight(
                    content = content,
                    createdAt = now,
                    localRecordingId = localRecordingId,
                    insightType = insightType.type,
                )
            } else {
                insightQueries.insertInsight(
                    null,
                    localRecordingId,
                    insightType.type,
                    content,
                    now,
                    null
                )
            }

            // Drop the cached per-language rows for this recording + type so every
            // language is re-translated from the new content.
            insightQueries.getTranslatedLanguagesForType(localRecordingId, insightType.type)
                .executeAsList()
                .filterNotNull()
                .forEach { lang ->
                    insightQueries.deleteInsightWithLanguage(localRecordingId, insightType.type, lang)
                }
        }

        // Purge the stale per-language rows server-side too. Best-effort: a failure here
        // is only logged and does not fail the whole call.
        if (cloudUserId != null) {
            try {
                recordingInsightsApi.deleteTranslatedInsights(
                    userId = cloudUserId,
                    localRecordingId = localRecordingId,
                    insightType = insightType.type,
                )
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine stops instead of being logged as a
                // failed remote delete.
                throw e
            } catch (e: Exception) {
                Napier.e("replaceUntranslatedInsight: remote translated-row delete failed: ${e.message}")
            }
        }
        Result.success(Unit)
    } catch (e: CancellationException) {
        // Any other exception, from the first remote call or from the local transaction, is logged
        // and returned as Result.failure.
        throw e
    } catch (e: Exception) {
        Napier.e("replaceUntranslatedInsight failed for $localRecordingId: ${e.message}")
        Result.failure(e)
    }

    override suspend fun deleteInsight(localRecordingId: Long, insightType: InsightType, targetLanguage: String?): Result<Unit> = runCatching {
        // A null language deletes through the query keyed only by recording and type; the remote
        // delete receives targetLanguage unchanged, null included.
        if (targetLanguage != null) {
            insightQueries.deleteInsightWithLanguage(localRecordingId, insightType.type, targetLanguage)
        } else {
            insightQueries.deleteInsight(localRecordingId, insightType.type)
        }

        val cloudUserId = getUserIdUseCase(Unit).getOrNull()
        if (cloudUserId != null) {
            recordingInsightsApi.deleteInsight(cloudUserId, localRecordingId, insightType.type, targetLanguage)
        }
        Unit
    }

    /**
     * asFlow re-runs the query after each change to the table, so collectors get a freshly mapped
     * list after every local write, including rows cached by the getters below.
     */
    override suspend fun getInsightsByRecordingId(localRecordingId: Long): Flow<List<RecordingInsight>> =
        insightQueries.getInsightsByRecordingId(localRecordingId)
            .asFlow()
            .mapToList()
            .map { rows -> rows.map { it.toSerializable() } }

    override suspend fun getInsightByTypeAndRecordingIdAndLanguage(
        localRecordingId: Long,
        insightType: InsightType,
        targetLanguage: String?
    ): Flow<RecordingInsight?> = flow {
        // first() takes a single snapshot; every branch below emits exactly once, so this flow
        // does not follow later changes to the row.
        var localDbInsight = insightQueries.getInsightByTypeAndRecordingIdAndLanguage(localRecordingId, insightType.type, targetLanguage)
            .asFlow()
            .mapToOneOrNull()
            .first()

        if (localDbInsight != null) {
            emit(localDbInsight.toSerializable())
        } else {
            // On a local miss with no cloud id, the flow emits null without any network call.
            val cloudUserId = getUserIdUseCase(Unit).getOrNull()

            if (cloudUserId == null) {
                emit(null)
            } else {
                var remoteInsight: RecordingInsight? = null
                // A remote error is logged and then treated like a missing insight, so the flow
                // emits null instead of throwing.
                val remoteResult = runCatching {
                    recordingInsightsApi.getInsightByTypeAndRecordingIdAndLanguage(
                        userId=cloudUserId,
                        localRecordingId=localRecordingId,
                        insightType=insightType.type,
                        targetLanguage=targetLanguage
                    )
                }
                remoteResult
                    .onSuccess { remoteInsightNullable ->
                        remoteInsight = remoteInsightNullable

                    }
                    .onFailure { e ->
                        Napier.e("Failed to fetch remote insight: ${e.message}")
                    }
                // A remote hit is cached locally under the server's id; stableCreatedAt gets null
                // local values because there is no local row to compare against.
                if (remoteInsight != null) {
                    val currentDateTime = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
                    insightQueries.insertInsight(
                        remoteInsight!!.id,
                        remoteInsight!!.localRecordingId,
                        remoteInsight!!.insightType,
                        remoteInsight!!.content,
                        stableCreatedAt(null, null, remoteInsight!!.content, remoteInsight!!.createdAt, currentDateTime),
                        remoteInsight!!.targetLanguage,
                    )
                }

                // The object emitted is the one fetched from the server, not the row just stored
                // locally.
                emit(remoteInsight)
            }
        }

    }

    override suspend fun getInsightByTypeAndRecordingId(
        localRecordingId: Long,
        insightType: InsightType
    ): Flow<RecordingInsight?> = flow {
        // The same one-shot lookup as the language-specific getter: a local snapshot first, and
        // the server only when the local row is missing.
        var localDbInsight = insightQueries.getInsightByTypeAndRecordingId(localRecordingId, insightType.type)
            .asFlow()
            .mapToOneOrNull()
            .first()

        if (localDbInsight != null) {
            emit(localDbInsight.toSerializable())
        } else {
            val cloudUserId = getUserIdUseCase(Unit).getOrNull()

            if (cloudUserId == null) {
                emit(null)
            } else {
                var remoteInsight: RecordingInsight? = null
                val remoteResult = runCatching {
                    // Fetches every remote insight for the recording and keeps the first one whose
                    // type matches, in the API's order, whatever its targetLanguage; if a
                    // translated row comes first, that row is returned and cached.
                    recordingInsightsApi.getInsightsByRecordingId(cloudUserId, localRecordingId)
                        .firstOrNull {
                            it.insightType == insightType.type
                        }
                }
                remoteResult
                    .onSuccess { remoteInsightNullable ->
                        remoteInsight = remoteInsightNullable

                    }
                    .onFailure { e ->
                        Napier.e("Failed to fetch remote insight: ${e.message}")
                    }
                if (remoteInsight != null) {
                    val currentDateTime = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
                    insightQueries.insertInsight(
                        remoteInsight!!.id,
                        remoteInsight!!.localRecordingId,
                        remoteInsight!!.insightType,
                        remoteInsight!!.content,
                        stableCreatedAt(null, null, remoteInsight!!.content, remoteInsight!!.createdAt, currentDateTime),
                        remoteInsight!!.targetLanguage,
                    )
                }

                emit(remoteInsight)
            }
        }

    }

    /**
     * A live flow over the translations query, mapped the same way as getInsightsByRecordingId and
     * re-emitted after each table change.
     */
    override suspend fun getTranslationsByRecordingId(localRecordingId: Long): Flow<List<RecordingInsight>> =
        insightQueries.getTranslationsByRecordingId(localRecordingId)
            .asFlow()
            .mapToList()
            .map { rows -> rows.map { it.toSerializable() } }

    override suspend fun syncInsights(localRecordingId: Long) {
        // Without a cloud id the sync returns silently and touches nothing.
        val cloudUserId = getUserIdUseCase(Unit).getOrNull() ?: return
        try {
            val remoteInsights = recordingInsightsApi.getInsightsByRecordingId(cloudUserId, localRecordingId)
            // Read the existing local rows once so each insert can derive a stable
            // createdAt against the row it replaces.
            val localRows = insightQueries.getInsightsByRecordingId(localRecordingId).executeAsList()
            // Every remote row is inserted. The local list is not refreshed inside the loop, so
            // two remote rows with the same type and language are both compared against the same
            // original local row.
            remoteInsights.forEach { remoteInsight ->
                val currentDateTime = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
                // Matching needs equal type and equal language, with null equal to null, so an
                // untranslated remote row pairs only with the untranslated local row.
                val local = localRows.find {
                    it.insightType == remoteInsight.insightType && it.targetLanguage == remoteInsight.targetLanguage
                }
                insightQueries.insertInsight(
                    remoteInsight.id,
                    remoteInsight.localRecordingId,
                    remoteInsight.insightType,
                    remoteInsight.content,
                    stableCreatedAt(
                        localContent = local?.content,
                        localCreatedAt = local?.createdAt,
                        remoteContent = remoteInsight.content,
                        remoteCreatedAt = remoteInsight.createdAt,
                        now = currentDateTime,
                    ),
                    remoteInsight.targetLanguage,
                )
            }
        } catch (e: Exception) {
            // A failure during the fetch or partway through the inserts is only logged; rows
            // inserted before it stay, and the caller receives no signal.
            Napier.e("Failed to sync insights with remote DB: ${e.message}")
        }
    }

    /**
     * Keys are recording ids narrowed to Int, and if two preview rows share an id, associate keeps
     * the later one. The query runs on Dispatchers.IO. distinctUntilChanged drops any emission
     * whose map equals the previous one, for example after a write that changed no summary
     * preview.
     */
    override fun observeSummaryHeads(): Flow<Map<Int, String>> =
        insightQueries.getSummaryPreviews()
            .asFlow()
            .mapToList(Dispatchers.IO)
            .map { rows -> rows.associate { it.localRecordingId.toInt() to it.head } }
            .distinctUntilChanged()

    // Failures other than cancellation are logged and reported as false.
    override suspend fun backfillSummaries(
        expectedUserId: String,
        localRecordingIds: List<Long>,
    ): Boolean = try {
        // An empty request returns true without reading the database or calling the server.
        if (localRecordingIds.isEmpty()) return true
        // The ids of recordings that already have a summary preview are gathered here, so
        // planSummaryBackfill receives them together with the requested ids.
        val existingIds =
            insightQueries.getSummaryPreviews().executeAsList().map { it.localRecordingId }.toSet()
        val chunks = planSummaryBackfill(localRecordingIds, existingIds)
        // The Boolean from runSummaryBackfill is returned as is; it receives the expected user id
        // along with a lambda that reads the current id again.
        runSummaryBackfill(
            expectedUserId = expectedUserId,
            chunks = chunks,
            currentUserId = { getUserIdUseCase(Unit).getOrNull() },
            fetch = recordingInsightsApi::getSummariesForRecordings,
            insert = { rows ->
                val now = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
                insightQueries.transaction {
                    // Each fetched batch is written in one transaction that shares a single
                    // timestamp, so a batch is stored either entirely or not at all.
                    rows.forEach { r ->
                        insightQueries.insertInsight(
                            r.id,
                            r.localRecordingId,
                            r.insightType,
                            r.content,
                            stableCreatedAt(null, null, r.content, r.createdAt, now),
                            r.targetLanguage,
                        )
                    }
                }
            },
        )
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Napier.e("Summary backfill failed: ${e.message}")
        false
    }
}
