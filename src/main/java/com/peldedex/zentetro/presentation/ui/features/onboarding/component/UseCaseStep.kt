package com.peldedex.zentetro.presentation.ui.features.onboarding.component

import androidx.compose.runtime.Composable
import com.peldedex.zentetro.presentation.ui.features.onboarding.OnboardingContract
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.onboarding_use_case_title

/** Asks what the user will record most; the answer picks the favourite insights seeded later. */
@Composable
fun UseCaseStep(
    selectedUseCase: OnboardingContract.UseCase?,
    onUseCaseSelect: (OnboardingContract.UseCase) -> Unit,
) {
    OnboardingQuestion(
        title = Res.string.onboarding_use_case_title,
        options = OnboardingContract.UseCase.entries,
        selected = selectedUseCase,
        label = { it.label },
        onSelect = onUseCaseSelect,
    )
}
