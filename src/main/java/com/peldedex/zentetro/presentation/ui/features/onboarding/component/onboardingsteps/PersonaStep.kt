package com.peldedex.zentetro.presentation.ui.features.onboarding.component.onboardingsteps

import androidx.compose.runtime.Composable
import com.peldedex.zentetro.presentation.ui.features.onboarding.OnboardingContract
import com.peldedex.zentetro.presentation.ui.features.onboarding.component.OnboardingQuestion
import com.peldedex.zentetro.presentation.ui.features.onboarding.component.label
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.onboarding_persona_title

/** Asks which role best describes the user; the answer is also sent to the server as the persona. */
@Composable
fun PersonaStep(
    selectedPersona: OnboardingContract.UserPersona?,
    onPersonaSelect: (OnboardingContract.UserPersona) -> Unit,
) {
    OnboardingQuestion(
        title = Res.string.onboarding_persona_title,
        options = OnboardingContract.UserPersona.entries,
        selected = selectedPersona,
        label = { it.label },
        onSelect = onPersonaSelect,
    )
}
