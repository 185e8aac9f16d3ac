/*
 * When invoked, puts an error dialog about an invalid audio file into the home view model's state,
 * and copy leaves every other state field unchanged.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.domain.model.ErrorDialogContentString
import com.peldedex.zentetro.presentation.utils.getStringOutsideComposable
import kotlinx.coroutines.CoroutineScope
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.invalid_audio_file_message
import zentetro.composeapp.generated.resources.invalid_audio_file_title

internal class HomeViewModelObserveShareErrorsClosure1x1x1 (
    private val viewModel: HomeViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.setState {
            // The title and message are fetched from string resources outside composition, so this
            // can run from a view model rather than a composable.
            copy(
                errorString = ErrorDialogContentString(
                    getStringOutsideComposable(Res.string.invalid_audio_file_title),
                    getStringOutsideComposable(Res.string.invalid_audio_file_message),
                )
            )
        }
    }
}
