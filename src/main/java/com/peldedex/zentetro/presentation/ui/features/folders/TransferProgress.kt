package com.peldedex.zentetro.presentation.ui.features.folders

import com.peldedex.zentetro.domain.model.notes.RecordingWithLabels

/**
 * Copies upload/download progress from [homeRows] onto the [folderRows] with the same recording id.
 * Returns [folderRows] unchanged when [homeRows] is empty.
 */
internal fun mergeTransferProgress(
    folderRows: List<RecordingWithLabels>,
    homeRows: List<RecordingWithLabels>,
): List<RecordingWithLabels> {
    if (homeRows.isEmpty()) return folderRows
    // With duplicate recording ids in homeRows, associateBy keeps the last one.
    val active = homeRows.associateBy { it.recording.id }
    return folderRows.map { row ->
        val home = active[row.recording.id] ?: return@map row
        // Rows whose progress already matches are returned as the same object, so unchanged rows
        // keep their identity.
        if (home.uploadProgress == row.uploadProgress && home.downloadProgress == row.downloadProgress) row
        else row.copy(uploadProgress = home.uploadProgress, downloadProgress = home.downloadProgress)
    }
}

/**
 * Removes the label with [currentFolderId] from each row's labels; rows without that label are returned as they are.
 */
internal fun excludeCurrentFolder(
    rows: List<RecordingWithLabels>,
    currentFolderId: Long,
): List<RecordingWithLabels> = rows.map { row ->
    if (row.labels.none { it.id == currentFolderId }) row else row.copy(labels = row.labels.filterNot { it.id == currentFolderId })
}
