package com.peldedex.zentetro.presentation.ui.features.onboarding.component.onboardingsteps

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Translate
import androidx.compose.runtime.Composable
import com.peldedex.zentetro.presentation.ui.features.onboarding.component.OnboardingInfoStep
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.onboarding_multilingual_subtitle
import zentetro.composeapp.generated.resources.onboarding_multilingual_title

/** Tells the user that recordings in other languages are understood and can be translated. */
@Composable
fun MultilingualStep() {
    OnboardingInfoStep(
        icon = Icons.Filled.Translate,
        title = Res.string.onboarding_multilingual_title,
        subtitle = Res.string.onboarding_multilingual_subtitle,
    )
}
