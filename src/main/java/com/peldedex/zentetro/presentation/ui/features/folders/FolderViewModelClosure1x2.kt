/*
 * Applies each folder snapshot to the view model's state, or emits a back navigation when the
 * snapshot has no folder name. The navigatedBack and openedLogged flags on the view model let the
 * back effect and the folder-opened event fire only while their flag is still false.
 */
package com.peldedex.zentetro.presentation.ui.features.folders

import kotlinx.coroutines.flow.FlowCollector

internal class FolderViewModelClosure1x2(private val viewModel: FolderViewModel) : FlowCollector<FolderViewModel.FolderSnapshot> {

    override suspend fun emit(snap: FolderViewModel.FolderSnapshot) {
        val folderName = snap.name
        if (folderName == null) {
            // The folder is gone: navigate back, but only once.
            if (!viewModel.navigatedBack) {
                viewModel.navigatedBack = true
                viewModel.setEffect { FolderContract.Effect.NavigateBack }
            }
            return
        }
        viewModel.setState {
            copy(
                isLoading = false,
                folderName = folderName,
                noteCount = snap.count,
                rows = snap.rows,
                sort = snap.sort,
                query = snap.query,
                notes = viewModel.searchNotes(snap.rows, snap.query),
            )
        }
        // Logged after the first state update, using a bucket derived from the snapshot's note
        // count.
        if (!viewModel.openedLogged) {
            viewModel.openedLogged = true
            viewModel.analyticsHelper.logFolderOpened(folderOpenedBucket(snap.count))
        }
    }
}
