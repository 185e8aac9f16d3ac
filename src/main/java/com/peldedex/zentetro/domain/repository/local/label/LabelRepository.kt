/*
 * Declares the label operations: suspend calls that sync from the remote source, create, rename
 * and delete labels, and change which labels a recording has. Beside them are Flow observers for
 * all labels, each recording's labels, folder summaries and the recording ids in a folder.
 */
package com.peldedex.zentetro.domain.repository.local.label

import com.peldedex.zentetro.domain.model.folder.FolderSummary
import database.Label
import kotlinx.coroutines.flow.Flow

/**
 * Labels (folders) and their assignment to recordings.
 */
interface LabelRepository {
    suspend fun syncFromRemote()
    suspend fun createLabel(name: String): Long?
    val labelsStream: Flow<List<Label>>
    fun observeRecordingLabelMap(): Flow<Map<Int, List<Label>>>
    suspend fun assignLabelToRecording(recordingId: Int, labelId: Int)
    suspend fun removeLabelFromRecording(recordingId: Int, labelId: Int)
    suspend fun isLabelAssignedToRecording(recordingId: Int, labelId: Int): Boolean
    suspend fun getLabel(labelId: Long): Label?
    fun getRecordingLabelsStream(recordingId: Int): Flow<List<Label>>
    suspend fun updateLabel(id: Int, name: String)
    suspend fun deleteLabel(id: Int)
    fun observeFolders(): Flow<List<FolderSummary>>
    fun observeRecordingIdsInFolder(labelId: Long): Flow<Set<Int>>
    /**
     * Takes the label ids to add and the label ids to remove as two sets in one call.
     */
    suspend fun setRecordingFolders(recordingId: Int, add: Set<Long>, remove: Set<Long>)
}
