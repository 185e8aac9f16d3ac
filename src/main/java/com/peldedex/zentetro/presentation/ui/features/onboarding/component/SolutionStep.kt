package com.peldedex.zentetro.presentation.ui.features.onboarding.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.onboarding_solution_point_record
import zentetro.composeapp.generated.resources.onboarding_solution_point_search
import zentetro.composeapp.generated.resources.onboarding_solution_point_summary
import zentetro.composeapp.generated.resources.onboarding_solution_title
import org.jetbrains.compose.resources.stringResource

/** Answers the pain point with what the app does, as three ticked points. */
@Composable
fun SolutionStep() {
    // No subtitle is passed, so the points follow the title directly.
    OnboardingInfoStep(
        icon = Icons.Filled.AutoAwesome,
        title = Res.string.onboarding_solution_title,
    ) {
        // Each point becomes its own child of the info step's Column, so the points sit 16dp
        // apart, and reordering this list reorders the screen.
        listOf(
            Res.string.onboarding_solution_point_record,
            Res.string.onboarding_solution_point_summary,
            Res.string.onboarding_solution_point_search,
        ).forEach { point ->
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Icon(
                    imageVector = Icons.Filled.Check,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.size(20.dp),
                )
                // The tick carries no content description, so screen readers read only the point's
                // text.
                Text(text = stringResource(point), style = MaterialTheme.typography.bodyLarge)
            }
        }
    }
}
