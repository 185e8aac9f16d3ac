/*
 * A suspend lambda object to be launched in a coroutine; it ties OrgHubViewModel's effect stream
 * to the Voyager navigator, turning each Effect into one pushed screen.
 */
package com.peldedex.zentetro.presentation.ui.features.organization

import cafe.adriel.voyager.navigator.Navigator
import kotlinx.coroutines.CoroutineScope

/** Recolecta los efectos del Hub y navega a la pantalla correspondiente. */
internal class OrgHubScreenContentClosure1x1(
    private val viewModel: OrgHubViewModel,
    private val navigator: Navigator?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.uiEffect.collect { effect ->
            when (effect) {
                // With a null navigator the effect is still consumed but nothing is pushed, so it
                // is lost.
                OrgHubContract.Effect.NavigateToCreate -> navigator?.push(OrgCreateScreen())
                is OrgHubContract.Effect.NavigateToMembers -> navigator?.push(OrgMembersScreen(effect.orgId))
                is OrgHubContract.Effect.NavigateToInvite -> navigator?.push(OrgInviteScreen(effect.orgId))
                OrgHubContract.Effect.NavigateToEnterInviteCode -> navigator?.push(EnterInviteCodeScreen())
            }
        }
    }
}
