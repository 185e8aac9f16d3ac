package com.peldedex.zentetro.presentation.ui.features.home

import kotlinx.coroutines.CoroutineScope

/** Sets the retry-call-import flag. */
internal class HomeViewModelRetryCallImportClosure2x1(
    private val viewModel: HomeViewModel,
) : suspend (CoroutineScope) -> Unit {

    /**
     * Only isProcessingSharedFile changes here; copy keeps every other field of the current state.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.setState { copy(isProcessingSharedFile = true) }
    }
}
