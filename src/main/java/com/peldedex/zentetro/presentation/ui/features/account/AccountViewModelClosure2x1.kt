package com.peldedex.zentetro.presentation.ui.features.account

import com.peldedex.zentetro.domain.model.organization.TeamStatus
import kotlinx.coroutines.flow.FlowCollector

/**
 * Pushes observed organization status into the account UI state.
 */
internal class AccountViewModelClosure2x1(
    private val viewModel: AccountViewModel,
) : FlowCollector<TeamStatus> {
    override suspend fun emit(status: TeamStatus) {
        // Each emitted status replaces the whole teamStatus, including a change back to Unknown.
        viewModel.setState { copy(teamStatus = status) }
    }
}
