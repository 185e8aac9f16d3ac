/*
 * Copies the subscription flag captured at construction into the home view model's state when run
 * as a coroutine block.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import kotlinx.coroutines.CoroutineScope

/** Applies a background subscription-status check result to state. */
internal class HomeViewModelObserveUserSubsClosure1x1x1(
    private val viewModel: HomeViewModel,
    private val isSubscribed: Boolean,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The qualified this reads the constructor's flag rather than a member of the state
        // receiver.
        viewModel.setState { copy(userIsSubscribed = this@HomeViewModelObserveUserSubsClosure1x1x1.isSubscribed) }
    }
}
