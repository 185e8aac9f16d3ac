/*
 * Sets isRefreshing back to false in the home state through setState, and copy keeps every other
 * field as it was.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import kotlinx.coroutines.CoroutineScope

internal class HomeViewModelHandleRefreshClosure1x3(
    private val viewModel: HomeViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.setState {
            copy(isRefreshing = false)
        }
    }
}
