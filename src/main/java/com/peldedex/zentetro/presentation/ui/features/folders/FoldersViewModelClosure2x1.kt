/*
 * Collects the shared-with-me entry flow and stores each emitted count in the view model state as
 * sharedWithMeCount.
 */
package com.peldedex.zentetro.presentation.ui.features.folders

import com.peldedex.zentetro.domain.usecase.share.ObserveSharedWithMeEntryUseCase

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

internal class FoldersViewModelClosure2x1(
    private val entry: ObserveSharedWithMeEntryUseCase,
    private val viewModel: FoldersViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // collectLatest cancels unfinished handling of an older count when a newer one arrives,
        // and suspends until the flow completes.
        entry().collectLatest { count -> viewModel.setState { copy(sharedWithMeCount = count) } }
    }
}
