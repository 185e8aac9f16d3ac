/*
 * Keeps a local SQLDelight label store in step with a remote label API. Reads are Flows that
 * re-emit whenever the label queries change, with rows mapped on defaultDispatcher. Writes change
 * the local database first, then launch the remote call on syncScope, so the suspend function
 * returns without waiting for the network. On construction and on syncFromRemote, remote labels
 * and then recording-label links are pulled into the local tables. When no user id is available,
 * writes and syncs stop before touching either side.
 */
package com.peldedex.zentetro.data.local.repository

import app.cash.sqldelight.coroutines.asFlow

import com.peldedex.zentetro.data.local.repository.util.stringToEpochMillis
import com.peldedex.zentetro.data.utils.mapToList
import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.model.folder.FolderSummary
import com.peldedex.zentetro.domain.repository.local.label.LabelRepository
import com.peldedex.zentetro.domain.repository.remote.LabelApi
import com.peldedex.zentetro.domain.usecase.features.account.GetUserIdUseCase

import database.Label

import io.github.aakira.napier.Napier

import kotlin.time.Clock
import kotlin.time.ExperimentalTime

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The opt-in is needed because kotlin.time.Clock, used for created_at, is experimental.
 */
@OptIn(ExperimentalTime::class)
internal class LabelRepositoryImpl(
    database: ZenteTroDatabase,
    internal val labelApi: LabelApi,
    private val getUserIdUseCase: GetUserIdUseCase,
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default,
) : LabelRepository {

    private val labelQueries = database.labelQueries
    /**
     * The SupervisorJob keeps one failing remote call from cancelling the scope and the other sync
     * coroutines launched on it.
     */
    private val syncScope = CoroutineScope(SupervisorJob() + defaultDispatcher)

    /**
     * This sync runs in the background, so streams can first emit what is already stored and emit
     * again once remote rows land; labels are written before links because both run in order in
     * one coroutine.
     */
    init {
        // Sync from remote on initialization
        syncScope.launch {
            syncLabels()
            syncRecordingLabels()
        }
    }

    /**
     * The getter builds a new Flow on each access, so each caller gets its own query subscription.
     */
    override val labelsStream: Flow<List<Label>>
        get() = labelQueries.getAllLabels()
            .asFlow()
            .mapToList(defaultDispatcher)

    override fun getRecordingLabelsStream(recordingId: Int): Flow<List<Label>> {
        return labelQueries.getRecordingLabels(recordingId.toLong())
            .asFlow()
            .mapToList(defaultDispatcher)
    }

    override fun observeFolders(): Flow<List<FolderSummary>> {
        // The query returns noteCount as a Long, which is narrowed to Int for FolderSummary.
        return labelQueries.getFoldersWithCounts()
            .asFlow()
            .mapToList(defaultDispatcher)
            .map { rows ->
                rows.map { row ->
                    FolderSummary(
                        id = row.id,
                        name = row.name,
                        noteCount = row.noteCount.toInt(),
                    )
                }
            }
    }

    override fun observeRecordingIdsInFolder(labelId: Long): Flow<Set<Int>> {
        return RecordingIdsInFolderFlow(
            labelQueries.getRecordingIdsInFolder(labelId)
                .asFlow()
                .mapToList(defaultDispatcher)
        )
    }

    override fun observeRecordingLabelMap(): Flow<Map<Int, List<Label>>> {
        return RecordingLabelMapFlow(
            labelQueries.getAllRecordingLabelPairs()
                .asFlow()
                .mapToList(defaultDispatcher)
        )
    }

    override suspend fun getLabel(labelId: Long): Label? {
        return withContext(defaultDispatcher) {
            // Yields null when no label has this id.
            labelQueries.getLabelById(labelId).executeAsOneOrNull()
        }
    }

    override suspend fun createLabel(name: String): Long? {
        return withContext(defaultDispatcher) {
            // Without a user id the method returns null and nothing is inserted locally.
            val userId = getUserIdUseCase(Unit).getOrNull() ?: return@withContext null

            // First, create locally and get the generated ID
            val localLabelId = labelQueries.transactionWithResult {
                labelQueries.insertLabel(
                    id = null,
                    name = name,
                    created_at = Clock.System.now().toEpochMilliseconds(),
                )
                // Get the last inserted ID
                labelQueries.lastInsertedId().executeAsOne()
            }

            // Then sync to remote with the generated ID
            syncScope.launch(
                block = LabelRepositoryImplCreateLabelClosure2x1(this@LabelRepositoryImpl, localLabelId, userId, name)
            )

            // The id is returned right away, before the launched remote call has finished.
            localLabelId
        }
    }

    override suspend fun setRecordingFolders(
        recordingId: Int,
        add: Set<Long>,
        remove: Set<Long>,
    ) {
        // Each folder goes through its own call, so each does its own user lookup and remote
        // launch. Adds run before removes, so an id in both sets, say 3 in add and remove, ends up
        // unassigned.
        add.forEach { folderId ->
            assignLabelToRecording(recordingId, folderId.toInt())
        }
        remove.forEach { folderId ->
            removeLabelFromRecording(recordingId, folderId.toInt())
        }
    }

    override suspend fun updateLabel(id: Int, name: String) {
        withContext(defaultDispatcher) {
            // The user lookup comes first, so with no user even the local rename is skipped.
            val userId = getUserIdUseCase(Unit).getOrNull() ?: return@withContext

            // Update local database first
            labelQueries.updateLabel(
                name = name,
                id = id.toLong(),
            )

            // Then sync to remote
            syncScope.launch {
                updateLabelRemotely(labelApi, userId, id, name)
            }
        }
    }

    override suspend fun deleteLabel(id: Int) {
        withContext(defaultDispatcher) {
            val userId = getUserIdUseCase(Unit).getOrNull() ?: return@withContext

            // Delete from local database first
            labelQueries.transaction {
                labelQueries.deleteRecordingLinksForLabel(id.toLong())
                labelQueries.deleteLabel(id.toLong())
            }

            // Then sync to remote
            syncScope.launch(block = LabelRepositoryImplDeleteLabelClosure2x2(this@LabelRepositoryImpl, userId, id))
        }
    }

    override suspend fun assignLabelToRecording(recordingId: Int, labelId: Int) {
        withContext(defaultDispatcher) {
            val userId = getUserIdUseCase(Unit).getOrNull() ?: return@withContext

            // Insert into local database first
            labelQueries.assignLabelToRecording(
                recording_id = recordingId.toLong(),
                label_id = labelId.toLong(),
            )

            // Then sync to remote
            syncScope.launch(
                block = LabelRepositoryImplAssignLabelToRecordingClosure2x1(this@LabelRepositoryImpl, userId, recordingId, labelId)
            )
        }
    }

    override suspend fun removeLabelFromRecording(recordingId: Int, labelId: Int) {
        withContext(defaultDispatcher) {
            // As with assigning, the local row changes before the remote call is launched, so the
            // local state can differ from the remote one until that call finishes.
            val userId = getUserIdUseCase(Unit).getOrNull() ?: return@withContext

            // Remove from local database first
            labelQueries.removeLabelFromRecording(
                recording_id = recordingId.toLong(),
                label_id = labelId.toLong(),
            )

            // Then sync to remote
            syncScope.launch {
                removeLabelRemotely(labelApi, userId, recordingId, labelId)
            }
        }
    }

    /**
     * Runs on the caller's context rather than defaultDispatcher, labels first, then links.
     */
    override suspend fun syncFromRemote() {
        syncLabels()
        syncRecordingLabels()
    }

    private suspend fun syncLabels() {
        // Failures are caught and logged, so a failed label sync does not stop syncRecordingLabels
        // from running after it.
        try {
            val userId = getUserIdUseCase(Unit).getOrNull() ?: return

            val remoteLabels = labelApi.getUserLabels(userId)

            // Update local database with remote labels
            labelQueries.transaction {
                // The remote row's localLabelId is reused as the local id, so the link rows pulled
                // by syncRecordingLabels point at the same ids.
                remoteLabels.forEach { remoteLabel ->
                    labelQueries.insertLabel(
                        id = remoteLabel.localLabelId,
                        name = remoteLabel.name,
                        created_at = remoteLabel.createdAt.stringToEpochMillis(),
                    )
                }
            }
        } catch (e: Exception) {
            // Only the exception message is logged; the stack trace is dropped.
            Napier.e("Failed to sync labels: ${e.message}")
        }
    }

    private suspend fun syncRecordingLabels() {
        try {
            val userId = getUserIdUseCase(Unit).getOrNull() ?: return

            val remoteRecordingLabels = labelApi.getUserRecordingLabels(userId)

            // Update local database with remote recording-label relationships
            labelQueries.transaction {
                // All links are written in one transaction, so a failure part way through leaves
                // none of this batch stored.
                remoteRecordingLabels.forEach { relation ->
                    labelQueries.assignLabelToRecording(
                        recording_id = relation.localRecordingId,
                        label_id = relation.localLabelId,
                    )
                }
            }
        } catch (e: Exception) {
            Napier.e("Failed to sync recording labels: ${e.message}")
        }
    }

    override suspend fun isLabelAssignedToRecording(recordingId: Int, labelId: Int): Boolean {
        return withContext(defaultDispatcher) {
            // executeAsOne expects the query to return exactly one row.
            labelQueries.isLabelAssignedToRecording(
                recording_id = recordingId.toLong(),
                label_id = labelId.toLong(),
            ).executeAsOne()
        }
    }
}
