/*
 * Shows an error dialog on the home screen: it sets the view model state's error to a dialog built
 * from the generic error title and message resources.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.domain.model.ErrorDialogContent
import kotlinx.coroutines.CoroutineScope
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.error_generic_message
import zentetro.composeapp.generated.resources.error_title

internal class HomeViewModelHandleExportRecordingClosure2x1x1(
    private val viewModel: HomeViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // setState is given a transform of the current state, and copy replaces only error, so
        // every other state field keeps its current value.
        viewModel.setState {
            copy(
                error = ErrorDialogContent(
                    title = Res.string.error_title,
                    message = Res.string.error_generic_message
                )
            )
        }
    }
}
