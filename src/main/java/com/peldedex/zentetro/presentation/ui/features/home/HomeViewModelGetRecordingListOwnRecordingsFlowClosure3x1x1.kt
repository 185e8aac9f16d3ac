/*
 * Coroutine block that writes the count captured at construction into the view model's
 * ownRealNoteCount state field.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import kotlinx.coroutines.CoroutineScope

internal class HomeViewModelGetRecordingListOwnRecordingsFlowClosure3x1x1(
    private val viewModel: HomeViewModel,
    private val real: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.setState { it.copy(ownRealNoteCount = real) }
    }
}
