package com.peldedex.zentetro.presentation.ui.features.onboarding.component

import androidx.compose.runtime.Composable
import com.peldedex.zentetro.presentation.ui.features.onboarding.OnboardingContract
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.onboarding_pain_point_title

/** Asks what is hardest about taking notes today. */
@Composable
fun PainPointStep(
    selectedPainPoint: OnboardingContract.PainPoint?,
    onPainPointSelect: (OnboardingContract.PainPoint) -> Unit,
) {
    // Cards follow PainPoint declaration order; a null selection ticks none, and each click goes
    // straight to the caller.
    OnboardingQuestion(
        title = Res.string.onboarding_pain_point_title,
        options = OnboardingContract.PainPoint.entries,
        selected = selectedPainPoint,
        label = { it.label },
        onSelect = onPainPointSelect,
    )
}
