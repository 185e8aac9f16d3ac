/*
 * Replaces only the folders list in the view model state with each list this closure receives,
 * copying every other field.
 */
package com.peldedex.zentetro.presentation.ui.features.folders

import com.peldedex.zentetro.domain.model.folder.FolderSummary

internal class FoldersViewModelClosure1x1(
    private val viewModel: FoldersViewModel,
) : suspend (List<FolderSummary>) -> Unit {
    override suspend fun invoke(folders: List<FolderSummary>) {
        viewModel.setState { copy(folders = folders) }
    }
}
