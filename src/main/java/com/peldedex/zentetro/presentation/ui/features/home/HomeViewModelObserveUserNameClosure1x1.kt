/*
 * Collects user names and, on the main dispatcher, stores the first name derived from each
 * non-null one in the home view model's state.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.utils.getFirstName

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

/** Updates first name from a change in user name. */
internal class HomeViewModelObserveUserNameClosure1x1(
    private val viewModel: HomeViewModel,
) : FlowCollector<String?> {
    override suspend fun emit(userName: String?) {
        // A null name is skipped, so the first name already in state stays.
        if (userName != null) {
            withContext(Dispatchers.Main) {
                viewModel.setState { copy(userFirstName = userName.getFirstName()) }
            }
        }
    }
}
