package com.peldedex.zentetro.presentation.ui.features.onboarding.component

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.presentation.ui.features.onboarding.OnboardingContract

/** How far through the steps the user is, counted in the order of the steps' enum. */
@Composable
fun OnboardingProgressBar(currentStep: OnboardingContract.OnboardingStep) {
    val steps = OnboardingContract.OnboardingStep.entries
    // Progress is ordinal divided by the last index. The first step shows 0 and the last shows 1;
    // with five steps, the third shows 2/4 = 0.5. This assumes at least two steps.
    val progress by animateFloatAsState(targetValue = currentStep.ordinal.toFloat() / steps.lastIndex)
    LinearProgressIndicator(
        progress = { progress },
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 8.dp)
            .height(6.dp)
            .clip(RoundedCornerShape(3.dp)),
    )
}
