/*
 * Sends the load-user-info event to the account view model, then collects its UI effects, turning
 * back navigation into a pop and the onboarding effect into a registration screen entered from the
 * account.
 */
package com.peldedex.zentetro.presentation.ui.features.account

import cafe.adriel.voyager.navigator.Navigator
import com.peldedex.zentetro.presentation.ui.features.onboarding.RegisterContract
import com.peldedex.zentetro.presentation.ui.features.onboarding.RegisterScreen
import kotlinx.coroutines.CoroutineScope

/**
 * Requests the user info, then handles account UI effects: back navigation and the switch to onboarding.
 */
internal class AccountScreenContentClosure1x1(
    private val accountViewModel: AccountViewModel,
    private val navigator: Navigator,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        accountViewModel.setEvent(AccountContract.Event.LoadUserInfo)
        // collect suspends until the calling coroutine is cancelled, so the load event has to be
        // sent before it, and any code placed after it here would not run.
        accountViewModel.uiEffect.collect { effect ->
            when (effect) {
                AccountContract.Effect.NavigateBack -> navigator.pop()
                AccountContract.Effect.NavigateToOnboarding -> {
                    // replaceAll swaps the whole back stack, so the user cannot return to the
                    // account screen.
                    navigator replaceAll RegisterScreen(RegisterContract.EntryPoint.Account)
                }
                is AccountContract.Effect.ShowError,
                is AccountContract.Effect.ShowSuccess -> Unit
            }
        }
    }
}
