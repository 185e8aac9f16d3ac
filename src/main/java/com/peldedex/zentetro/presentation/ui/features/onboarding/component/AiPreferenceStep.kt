package com.peldedex.zentetro.presentation.ui.features.onboarding.component

import androidx.compose.runtime.Composable
import com.peldedex.zentetro.presentation.ui.features.onboarding.OnboardingContract
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.onboarding_ai_preference_title

/** Asks whether the user wants AI summaries and insights. */
@Composable
fun AiPreferenceStep(
    selectedPreference: OnboardingContract.AiPreference?,
    onPreferenceSelect: (OnboardingContract.AiPreference) -> Unit,
) {
    // Cards follow the declaration order of AiPreference; a null selection ticks none of them, and
    // each click goes straight to the caller.
    OnboardingQuestion(
        title = Res.string.onboarding_ai_preference_title,
        options = OnboardingContract.AiPreference.entries,
        selected = selectedPreference,
        label = { it.label },
        onSelect = onPreferenceSelect,
    )
}
