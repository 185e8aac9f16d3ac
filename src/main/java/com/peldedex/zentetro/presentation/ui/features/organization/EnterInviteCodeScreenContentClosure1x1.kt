/*
 * Collects the view model's one-off effects while its coroutine runs: a JoinedAndNavigate effect
 * shows a success snackbar naming the organization, then replaces this screen with OrgHubScreen.
 */
package com.peldedex.zentetro.presentation.ui.features.organization

import androidx.compose.material3.SnackbarHostState
import cafe.adriel.voyager.navigator.Navigator
import kotlinx.coroutines.CoroutineScope

internal class EnterInviteCodeScreenContentClosure1x1(
    private val viewModel: EnterInviteCodeViewModel,
    private val snackbarHostState: SnackbarHostState,
    private val successTemplate: String,
    private val navigator: Navigator?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.uiEffect.collect { effect ->
            when (effect) {
                is EnterInviteCodeContract.Effect.JoinedAndNavigate -> {
                    // showSnackbar suspends until the snackbar is dismissed, so navigation waits
                    // for it; the %1$s placeholder is filled by plain text replacement.
                    snackbarHostState.showSnackbar(
                        successTemplate.replace("%1\$s", effect.orgName),
                    )
                }
            }
            // Once the snackbar is gone, swap this screen for the org hub.
            navigator?.replace(OrgHubScreen())
        }
    }
}
