/*
 * Reacts to connectivity changes by storing the new flag in view model state. It raises a
 * no-internet error dialog on an online-to-offline change and clears any error once back online.
 */
package com.peldedex.zentetro.presentation.ui.features.main

import com.peldedex.zentetro.domain.model.ErrorDialogContent
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.error_no_internet_message
import zentetro.composeapp.generated.resources.error_no_internet_title

internal class MainViewModelObserveConnectivityClosure1x1(private val viewModel: MainViewModel) :
    suspend (Boolean) -> Unit {
    override suspend fun invoke(connected: Boolean) {
        // This is read before the update, so the dialog appears only on a true-to-false change and
        // not on repeated false emissions.
        val previous = viewModel.currentState.isInternetAvailable
        viewModel.setState { copy(isInternetAvailable = connected) }

        // Show no internet error when going offline
        if (!connected && previous) {
            viewModel.setState {
                copy(
                    error = ErrorDialogContent(
                        title = Res.string.error_no_internet_title,
                        message = Res.string.error_no_internet_message
                    )
                )
            }
        }

        // Clear error when internet returns
        if (connected && viewModel.currentState.error != null) {
            // This clears whatever error is set on reconnect, not only the no-internet one.
            viewModel.setState { copy(error = null) }
        }
    }
}
