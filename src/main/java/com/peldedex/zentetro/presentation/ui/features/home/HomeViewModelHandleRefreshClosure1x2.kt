/*
 * Sends a ShowError effect through the view model's setEffect, carrying the captured exception's
 * message.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import kotlinx.coroutines.CoroutineScope

internal class HomeViewModelHandleRefreshClosure1x2(
    private val viewModel: HomeViewModel,
    private val e: Exception
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.setEffect {
            // A null message falls back to the fixed refresh-failure text, so the effect always
            // has text.
            HomeContract.Effect.ShowError(e.message ?: "Failed to refresh recordings")
        }
    }
}
