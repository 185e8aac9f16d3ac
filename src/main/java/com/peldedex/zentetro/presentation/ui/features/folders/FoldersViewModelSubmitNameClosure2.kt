/*
 * Saves the name from the folder name dialog by creating a new label or renaming an existing one,
 * logs analytics, then closes the dialog on success or sets a Failed error. Cancellation is
 * rethrown, other exceptions are logged and reported as Failed, and saving and isSaving are reset
 * in every outcome.
 */
package com.peldedex.zentetro.presentation.ui.features.folders

import com.peldedex.zentetro.domain.model.folder.FolderNameRules

import io.github.aakira.napier.Napier

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope

internal class FoldersViewModelSubmitNameClosure2(
    private val dialog: FoldersContract.NameDialog,
    private val viewModel: FoldersViewModel,
    private val result: FolderNameRules.Result,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = with(viewModel) {
        try {
            // Both branches cast result to Ok, so any other result throws here and ends in the
            // generic catch as Failed.
            val ok = when (dialog) {
                is FoldersContract.NameDialog.Create -> labelRepository.createLabel((result as FolderNameRules.Result.Ok).name)
                    .also { id -> if (id != null) {
                        analyticsHelper.logFolderCreated(createSource)
                        completeFoldersTip()
                    } }
                    .let { it != null }
                is FoldersContract.NameDialog.Rename -> {
                    // No return value is checked, so a rename counts as success unless updateLabel
                    // throws.
                    labelRepository.updateLabel(dialog.folder.id.toInt(), (result as FolderNameRules.Result.Ok).name)
                    analyticsHelper.logFolderRenamed()
                    true
                }
            }
            if (ok) setState { copy(nameDialog = null) } else setError(dialog, FoldersContract.NameError.Failed)
        } catch (ce: CancellationException) {
            throw ce
        } catch (e: Exception) {
            Napier.e("Folder save failed", e)
            setError(dialog, FoldersContract.NameError.Failed)
        } finally {
            saving = false
            setState { copy(isSaving = false) }
        }
    }
}
