package com.peldedex.zentetro.presentation.ui.features.folders

import io.github.aakira.napier.Napier

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope

/**
 * Applies the add/remove diff to every recording in [s], logs the change and emits a message.
 * The message names the folder only when exactly one folder was added and none removed
 * (with the recording count when more than one recording is affected), and is a generic
 * update message otherwise.
 */
internal class AddToFolderViewModelDoneClosure2(
    private val s: AddToFolderContract.State,
    private val viewModel: AddToFolderViewModel,
    private val add: Set<Long>,
    private val remove: Set<Long>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // Recordings are updated one by one; a failure partway leaves earlier recordings
            // already changed.
            for (recordingId in s.recordingIds) {
                viewModel.labelRepository.setRecordingFolders(recordingId, add, remove)
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so a cancelled scope stops here instead of being logged and
            // shown as a failed apply.
            throw e
        } catch (error: Exception) {
            Napier.e("Add to folder: apply failed", error)
            viewModel.showError()
            return
        }
        // Analytics runs only after every recording was updated, since a failure returns before
        // this.
        viewModel.analyticsHelper.logAddToFolderApplied(
            s.source,
            add.size,
            remove.size,
            s.createdIds.size,
        )

        // A name is looked up only for a single added folder with nothing removed; an id missing
        // from folders also falls back to the generic message.
        val addedFolderName =
            if (remove.isEmpty() && add.size == 1) {
                val id = add.first()
                s.folders.find { it.id == id }?.name
            } else {
                null
            }
        val message =
            when {
                addedFolderName == null -> FolderMessage.Updated
                // For example, three recordings added to one folder give AddedMany(3, name).
                s.recordingIds.size > 1 ->
                    FolderMessage.AddedMany(s.recordingIds.size, addedFolderName)
                else -> FolderMessage.Added(addedFolderName)
            }
        viewModel.setEffect { AddToFolderContract.Effect.ShowMessage(message) }
    }
}
