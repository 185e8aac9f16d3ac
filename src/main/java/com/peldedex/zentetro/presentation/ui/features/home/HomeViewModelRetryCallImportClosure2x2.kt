/*
 * Invoking this block with any CoroutineScope updates HomeViewModel's state through setState,
 * turning isProcessingSharedFile off.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import kotlinx.coroutines.CoroutineScope

/** Clears the retry-call-import flag. */
internal class HomeViewModelRetryCallImportClosure2x2(
    private val viewModel: HomeViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // copy carries over every other field of the current state.
        viewModel.setState { copy(isProcessingSharedFile = false) }
    }
}
