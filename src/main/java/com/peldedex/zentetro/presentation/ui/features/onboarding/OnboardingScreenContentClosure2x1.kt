/*
 * Suspends while collecting the view model's uiEffect values: NavigateToRegister pushes a
 * RegisterScreen with the Onboarding entry point onto the Voyager navigator, and NavigateToHome is
 * received with no action.
 */
package com.peldedex.zentetro.presentation.ui.features.onboarding

import cafe.adriel.voyager.navigator.Navigator
import kotlinx.coroutines.CoroutineScope

internal class OnboardingScreenContentClosure2x1(
    private val onboardingViewModel: OnboardingViewModel,
    private val navigator: Navigator,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        onboardingViewModel.uiEffect.collect { effect ->
            when (effect) {
                OnboardingContract.Effect.NavigateToRegister -> {
                    navigator.push(RegisterScreen(RegisterContract.EntryPoint.Onboarding))
                }

                OnboardingContract.Effect.NavigateToHome -> {
                }
            }
        }
    }
}
