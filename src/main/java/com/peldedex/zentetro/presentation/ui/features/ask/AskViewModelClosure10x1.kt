/*
 * Collects each emitted folder list, stores it on the view model, maps it into folder rows in
 * state, then calls rebuildMessages and rebuildHistory.
 */
package com.peldedex.zentetro.presentation.ui.features.ask

import com.peldedex.zentetro.domain.model.ask.AskOrigin
import com.peldedex.zentetro.domain.model.folder.FolderSummary
import kotlinx.coroutines.flow.FlowCollector

internal class AskViewModelClosure10x1(
    private val viewModel: AskViewModel,
    private val folderOrigin: AskOrigin.Folder?
) : FlowCollector<List<FolderSummary>> {
    override suspend fun emit(value: List<FolderSummary>) {
        viewModel.folderList = value
        // folderNoteCount stays null with no folder origin or when no listed folder has the
        // origin's folderId.
        viewModel.setState {
            copy(
                folders = value.map { FolderUi(it.id, it.name, it.noteCount) },
                folderNoteCount = folderOrigin?.let { fo -> value.firstOrNull { it.id == fo.folderId }?.noteCount }
            )
        }
        viewModel.rebuildMessages()
        viewModel.rebuildHistory()
    }
}
