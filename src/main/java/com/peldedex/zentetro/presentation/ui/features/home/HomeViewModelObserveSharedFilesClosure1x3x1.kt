package com.peldedex.zentetro.presentation.ui.features.home

import kotlinx.coroutines.CoroutineScope

internal class HomeViewModelObserveSharedFilesClosure1x3x1(
    private val viewModel: HomeViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Only raises the processing flag; other state fields are left unchanged.
        viewModel.setState { it.copy(isProcessingSharedFile = true) }
    }
}
