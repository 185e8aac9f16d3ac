package com.peldedex.zentetro.presentation.ui.features.folders

import io.github.aakira.napier.Napier

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

/**
 * Resolves the initial checked set for every selected recording.
 *
 * The checked set is the intersection of per-recording memberships, so a folder shared by all
 * selected recordings starts checked and a folder shared by only some stays unchecked.
 * Membership is read once per recording, not observed.
 */
internal class AddToFolderViewModelOpenClosure3(
    private val ids: List<Int>,
    private val token: Int,
    private val viewModel: AddToFolderViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val memberships: List<Set<Long>> =
                buildList {
                    for (id in ids) {
                        val labels = viewModel.labelRepository.getRecordingLabelsStream(id).first()
                        add(labels.map { it.id }.toSet())
                    }
                }
            // A newer open request supersedes this one.
            if (token != viewModel.openToken) return
            // With no ids the reduce yields null and the checked set is empty; with ids {1,2} and
            // {2,3} it is {2}.
            val intersection = memberships.reduceOrNull { acc, set -> acc.intersect(set) }.orEmpty()
            viewModel.setState {
                copy(
                    initiallySelected = intersection,
                    selected = intersection + createdIds,
                    isLoading = false,
                )
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so it is not treated as a load failure.
            throw e
        } catch (error: Exception) {
            Napier.e("Add to folder: load failed", error)
            // A stale request must not hide or report errors over a newer open.
            if (token != viewModel.openToken) return
            viewModel.setState { copy(visible = false, isLoading = false) }
            viewModel.showError()
        }
    }
}
