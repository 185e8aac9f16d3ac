/*
 * Suspending step that sets isDeletingRecordings to true in the home view model's state and copies
 * every other state field unchanged.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import kotlinx.coroutines.CoroutineScope

internal class HomeViewModelDeleteMultipleRecordingsClosure1x1(
    private val viewModel: HomeViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.setState {
            copy(
                isDeletingRecordings = true
            )
        }
    }
}
