/*
 * Sets isRefreshing to true in the home state through setState, and copy leaves every other field
 * unchanged.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import kotlinx.coroutines.CoroutineScope

internal class HomeViewModelHandleRefreshClosure1x1(
    private val viewModel: HomeViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.setState {
            copy(isRefreshing = true)
        }
    }
}
