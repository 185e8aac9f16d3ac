package com.peldedex.zentetro.presentation.ui.features.home

import kotlinx.coroutines.CoroutineScope

internal class HomeViewModelObserveSharedFilesClosure1x3x3(
    private val viewModel: HomeViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Clears the processing flag without touching any other state field.
        viewModel.setState { it.copy(isProcessingSharedFile = false) }
    }
}
