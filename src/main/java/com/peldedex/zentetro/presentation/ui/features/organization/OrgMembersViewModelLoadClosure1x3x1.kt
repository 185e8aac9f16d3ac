/*
 * A suspend block records a failed member load in the view model's state. It stops loading and
 * shows the throwable's message, or a localized fallback string when that message is null.
 */
package com.peldedex.zentetro.presentation.ui.features.organization

import com.peldedex.zentetro.presentation.utils.getStringOutsideComposable
import kotlinx.coroutines.CoroutineScope
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.org_members_load_error

internal class OrgMembersViewModelLoadClosure1x3x1(
    private val viewModel: OrgMembersViewModel,
    private val error: Throwable,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.setState {
            it.copy(
                isLoading = false,
                errorMessage = error.message
                    ?: getStringOutsideComposable(Res.string.org_members_load_error),
            )
        }
    }
}
