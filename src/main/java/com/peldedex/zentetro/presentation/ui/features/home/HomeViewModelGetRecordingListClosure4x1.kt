/*
 * A suspend block that copies the syncing flag it was built with into the view model state as
 * isSyncingRecordings.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import kotlinx.coroutines.CoroutineScope

internal class HomeViewModelGetRecordingListClosure4x1(
    private val viewModel: HomeViewModel,
    private val stillSyncing: Boolean
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.setState { copy(isSyncingRecordings = stillSyncing) }
    }
}
