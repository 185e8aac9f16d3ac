package com.peldedex.zentetro.presentation.ui.features.organization

import com.peldedex.zentetro.presentation.utils.getStringOutsideComposable
import kotlinx.coroutines.CoroutineScope
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.org_leave_failed

/**
 * Publishes the outcome of a leave-organization attempt onto the screen state.
 *
 * - On success: state.error is cleared and a refresh of org data is triggered.
 * - On failure: state.error is set to the localized "could not leave organization" message.
 */
internal class OrgHubViewModelLeaveClosure2x2(
    private val viewModel: OrgHubViewModel,
    private val result: Result<Unit>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.setState { state ->
            state.copy(
                isLeaving = false,
                errorMessage = if (result.isFailure) {
                    // The message is resolved at the moment the result is applied, in whatever
                    // language is current then.
                    getStringOutsideComposable(Res.string.org_leave_failed)
                } else {
                    null
                },
            )
        }
        // Refresh runs only after the state update above, so isLeaving is already false and error
        // already cleared when refresh starts; on failure no refresh happens and the message
        // stays.
        if (result.isSuccess) viewModel.refresh()
    }
}
