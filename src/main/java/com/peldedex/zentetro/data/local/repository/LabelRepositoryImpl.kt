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

@OptIn(ExperimentalTime::class)
internal class LabelRepositoryImpl(
    database: ZenteTroDatabase,
    internal val labelApi: LabelApi,
    private val getUserIdUseCase: GetUserIdUseCase,
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default,
) : LabelRepository {

    private val labelQueries = database.labelQueries
    /**
     * SupervisorJob keeps one failed remote call from cancelling the scope and every other pending
     * sync launched on it.
     */
    private val syncScope = CoroutineScope(SupervisorJob() + defaultDispatcher)

    init {
        // Sync from remote on initialization
        syncScope.launch {
            syncLabels()
            syncRecordingLabels()
        }
    }

    override fun getLabelsStream(): Flow<List<Label>> {
        return labelQueries.getAllLabels()
            .asFlow()
            .mapToList(defaultDispatcher)
    }

    override fun getRecordingLabelsStream(recordingId: Int): Flow<List<Label>> {
        return labelQueries.getRecordingLabels(recordingId)
            .asFlow()
            .mapToList(defaultDispatcher)
    }

    override fun observeFolders(): Flow<List<FolderSummary>> {
        return labelQueries.getFoldersWithCounts()
            .asFlow()
            .mapToList(defaultDispatcher)
            .map { rows ->
                rows.map { row ->
                    FolderSummary(
                        folderId = row.folderId,
                        label = row.label,
                        count = row.count.toInt(),
                    )
                }
            }
    }

    /**
     * Converting to a set drops duplicate recording IDs, which a join over links could otherwise
     * emit.
     */
    override fun observeRecordingIdsInFolder(labelId: Long): Flow<Set<Int>> {
        return labelQueries.getRecordingIdsInFolder(labelId)
            .asFlow()
            .mapToList(defaultDispatcher)
            .map { ids -> ids.toSet() }
    }

    /**
     * Recordings without any label have no key in the map, so callers should treat a missing key
     * as an empty list.
     */
    override fun observeRecordingLabelMap(): Flow<Map<Int, List<Label>>> {
        return labelQueries.getAllRecordingLabelPairs()
            .asFlow()
            .mapToList(defaultDispatcher)
            .map { pairs ->
                pairs.groupBy(
                    keySelector = { row -> row.recordingId },
                    valueTransform = { row ->
                        Label(
                            localLabelId = row.localLabelId,
                            name = row.name,
                            createdAt = row.createdAt,
                        )
                    },
                )
            }
    }

    override suspend fun getLabel(labelId: Long): Label? {
        return withContext(defaultDispatcher) {
            labelQueries.getLabelById(labelId).executeAsOneOrNull()
        }
    }

    override suspend fun createLabel(name: String): Long? {
        return withContext(defaultDispatcher) {
            // Without a user ID nothing is written locally either; the caller gets null instead of
            // a label that could never be sent to remote.
            val userId = getUserIdUseCase(Unit).getOrNull() ?: return@withContext null

            // First, create locally and get the generated ID
            val localLabelId = labelQueries.transactionWithResult {
                labelQueries.insertLabel(
                    localLabelId = null,
                    name = name,
                    createdAt = Clock.System.now().toEpochMilliseconds(),
                )
                // Get the last inserted ID
                labelQueries.lastInsertedId().executeAsOne()
            }

            // Then sync to remote with the generated ID
            syncScope.launch {
                labelApi.createLabel(
                    localLabelId = localLabelId,
                    userId = userId,
                    name = name,
                )
            }

            localLabelId
        }
    }

    override suspend fun setRecordingFolders(
        recordingId: Int,
        add: Set<Long>,
        remove: Set<Long>,
    ) {
        // Additions run before removals; an ID present in both sets ends up removed. Each entry
        // fetches the user ID and launches its own remote call.
        add.forEach { folderId ->
            assignLabelToRecording(recordingId, folderId.toInt())
        }
        remove.forEach { folderId ->
            removeLabelFromRecording(recordingId, folderId.toInt())
        }
    }

    override suspend fun updateLabel(id: Int, name: String) {
        withContext(defaultDispatcher) {
            // With no user ID the method returns silently and the local rename is skipped as well,
            // keeping local and remote in step.
            val userId = getUserIdUseCase(Unit).getOrNull() ?: return@withContext

            // Update local database first
            labelQueries.updateLabel(
                name = name,
                id = id.toLong(),
            )

            // Then sync to remote
            syncScope.launch {
                labelApi.updateLabel(
                    userId = userId,
                    localLabelId = id.toLong(),
                    name = name,
                )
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
            syncScope.launch {
                labelApi.deleteLabel(
                    userId = userId,
                    localLabelId = id.toLong(),
                )
            }
        }
    }

    override suspend fun assignLabelToRecording(recordingId: Int, labelId: Int) {
        withContext(defaultDispatcher) {
            val userId = getUserIdUseCase(Unit).getOrNull() ?: return@withContext

            // Insert into local database first
            labelQueries.assignLabelToRecording(
                localRecordingId = recordingId.toLong(),
                localLabelId = labelId.toLong(),
            )

            // Then sync to remote
            syncScope.launch {
                labelApi.assignLabelToRecording(
                    userId = userId,
                    localRecordingId = recordingId.toLong(),
                    localLabelId = labelId.toLong(),
                )
            }
        }
    }

    override suspend fun removeLabelFromRecording(recordingId: Int, labelId: Int) {
        withContext(defaultDispatcher) {
            val userId = getUserIdUseCase(Unit).getOrNull() ?: return@withContext

            // Remove from local database first
            labelQueries.removeLabelFromRecording(
                localRecordingId = recordingId.toLong(),
                localLabelId = labelId.toLong(),
            )

            // Then sync to remote
            syncScope.launch {
                labelApi.removeLabelFromRecording(
                    userId = userId,
                    localRecordingId = recordingId.toLong(),
                    localLabelId = labelId.toLong(),
                )
            }
        }
    }

    override suspend fun syncFromRemote() {
        syncLabels()
        syncRecordingLabels()
    }

    /**
     * Failures are logged and swallowed so the init-time launch and syncFromRemote never throw; a
     * failed fetch leaves local rows as they were.
     */
    private suspend fun syncLabels() {
        try {
            val userId = getUserIdUseCase(Unit).getOrNull() ?: return

            val remoteLabels = labelApi.getUserLabels(userId)

            // Update local database with remote labels
            labelQueries.transaction {
                remoteLabels.forEach { remoteLabel ->
                    labelQueries.insertLabel(
                        localLabelId = remoteLabel.localLabelId,
                        name = remoteLabel.name,
                        createdAt = remoteLabel.createdAt.stringToEpochMillis(),
                    )
                }
            }
        } catch (e: Exception) {
            Napier.e("Failed to sync labels: ${e.message}")
        }
    }

    private suspend fun syncRecordingLabels() {
        try {
            val userId = getUserIdUseCase(Unit).getOrNull() ?: return

            val remoteRecordingLabels = labelApi.getUserRecordingLabels(userId)

            // Update local database with remote recording-label relationships
            labelQueries.transaction {
                remoteRecordingLabels.forEach { relation ->
                    labelQueries.assignLabelToRecording(
                        localRecordingId = relation.localRecordingId,
                        localLabelId = relation.localLabelId,
                    )
                }
            }
        } catch (e: Exception) {
            Napier.e("Failed to sync recording labels: ${e.message}")
        }
    }

    override suspend fun isLabelAssignedToRecording(recordingId: Int, labelId: Int): Boolean {
        return withContext(defaultDispatcher) {
            labelQueries.isLabelAssignedToRecording(
                localRecordingId = recordingId.toLong(),
                localLabelId = labelId.toLong(),
            ).executeAsOneOrNull() != null
        }
    }
}
