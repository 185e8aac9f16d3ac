package com.peldedex.zentetro.presentation.ui.features.home

import kotlinx.coroutines.CoroutineScope

internal class HomeViewModelObserveSharedFilesClosure1x3x7(
    private val viewModel: HomeViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Clears the processing flag; every other state field stays as it was.
        viewModel.setState { it.copy(isProcessingSharedFile = false) }
    }
}
