/*
 * Suspending step that returns isDeletingRecordings to false through the view model's setState and
 * leaves the rest of the state as it was.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import kotlinx.coroutines.CoroutineScope

internal class HomeViewModelDeleteRecordingAudioOnlyClosure1x3x1(
    private val viewModel: HomeViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.setState {
            copy(
                isDeletingRecordings = false
            )
        }
    }
}
