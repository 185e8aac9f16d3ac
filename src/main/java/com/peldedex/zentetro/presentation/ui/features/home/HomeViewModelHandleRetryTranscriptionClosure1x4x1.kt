/*
 * Sets isRetryingUploads back to false in the home state through setState, and copy leaves all
 * other fields unchanged.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import kotlinx.coroutines.CoroutineScope

internal class HomeViewModelHandleRetryTranscriptionClosure1x4x1(
    private val viewModel: HomeViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.setState {
            copy(
                isRetryingUploads = false
            )
        }
    }
}
