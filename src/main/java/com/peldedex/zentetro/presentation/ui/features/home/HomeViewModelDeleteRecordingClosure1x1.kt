/*
 * Suspending step that raises the isDeletingRecordings flag to true in the home view model's
 * state, with copy keeping all other fields.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import kotlinx.coroutines.CoroutineScope

internal class HomeViewModelDeleteRecordingClosure1x1(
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
