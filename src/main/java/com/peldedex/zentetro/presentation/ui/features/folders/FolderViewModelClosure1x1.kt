/*
 * Merges recordings, member ids, folder summaries, a sort ordinal and search text into one
 * snapshot for the folder whose id matches the view model's label id. If that folder is missing,
 * the snapshot name is null.
 */
package com.peldedex.zentetro.presentation.ui.features.folders

import com.peldedex.zentetro.domain.model.folder.FolderSummary
import com.peldedex.zentetro.domain.model.notes.RecordingWithLabels
import com.peldedex.zentetro.presentation.ui.features.home.SortOption

internal class FolderViewModelClosure1x1(
    private val viewModel: FolderViewModel,
) : suspend (List<RecordingWithLabels>, Set<Int>, List<FolderSummary>, Int?, String) -> FolderViewModel.FolderSnapshot {

    override suspend fun invoke(
        rows: List<RecordingWithLabels>,
        memberIds: Set<Int>,
        folders: List<FolderSummary>,
        sortOrdinal: Int?,
        q: String,
    ): FolderViewModel.FolderSnapshot {
        viewModel.knownFolders = folders
        val folder = folders.firstOrNull { it.id == viewModel.labelId }
        // A null ordinal picks entry 0. An out-of-range ordinal, such as 99, yields TIME_DESC
        // instead of throwing.
        val sort = SortOption.entries.getOrElse(sortOrdinal ?: 0) {
            SortOption.TIME_DESC
        }
        // Only rows whose recording id is in the member set belong to this folder.
        val own = rows.filter { it.recording.id in memberIds }
        return FolderViewModel.FolderSnapshot(
            name = folder?.name,
            // Fall back to the locally matched rows while the folder is absent
            // from the summary list.
            count = folder?.noteCount ?: own.size,
            rows = viewModel.sortRows(own, sort),
            sort = sort,
            query = q,
        )
    }
}
