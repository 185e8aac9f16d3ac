/*
 * Wraps one state write as a suspend action taking a CoroutineScope, which sets the user ID.
 */
package com.peldedex.zentetro.presentation.ui.features.organization

import kotlinx.coroutines.CoroutineScope

/**
 * Updates [OrgHubState.currentUserId].
 */
internal class OrgHubViewModelLoadCurrentUserIdClosure1x1(
    private val viewModel: OrgHubViewModel,
    private val userId: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // copy keeps every other field as it was.
        viewModel.setState { state ->
            state.copy(currentUserId = userId)
        }
    }
}
