package com.peldedex.zentetro.presentation.ui.features.onboarding

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

// Si el usuario ya no está en el paso SETUP, se reinicia isSetupComplete
internal class OnboardingScreenContentClosure1x1(
    private val state: State<OnboardingContract.State>,
    private val isSetupComplete: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Any step other than SETUP resets the flag, so the setup completion shows again when the
        // user comes back to SETUP.
        if (state.value.currentStep != OnboardingContract.OnboardingStep.SETUP) {
            isSetupComplete.value = false
        }
    }
}
