package com.peldedex.zentetro.presentation.ui.features.onboarding.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.domain.model.Language
import com.peldedex.zentetro.presentation.ui.features.onboarding.OnboardingContract
import org.jetbrains.compose.resources.StringResource
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.onboarding_summary_audio
import zentetro.composeapp.generated.resources.onboarding_summary_audio_deleted
import zentetro.composeapp.generated.resources.onboarding_summary_audio_kept
import zentetro.composeapp.generated.resources.onboarding_summary_language
import zentetro.composeapp.generated.resources.onboarding_summary_not_set
import zentetro.composeapp.generated.resources.onboarding_summary_pain_point
import zentetro.composeapp.generated.resources.onboarding_summary_persona
import zentetro.composeapp.generated.resources.onboarding_summary_title
import zentetro.composeapp.generated.resources.onboarding_summary_use_case
import org.jetbrains.compose.resources.stringResource

/** Lists the answers given so far, before the user goes on to sign in. */
@Composable
fun SummaryStep(state: OnboardingContract.State) {
    // Resolved once and reused for each unanswered question.
    val notSet = stringResource(Res.string.onboarding_summary_not_set)
    // Must match LanguageStep's fallback: an empty or unknown code shows as automatic detection,
    // never as not set.
    val language = Language.entries.firstOrNull { it.code == state.selectedLanguageCode } ?: Language.AUTO_DETECT
    // Pairs of label and value, shown in this order. Only the three question answers can show as
    // not set; audio shows deleted or kept from isAutoDeleteEnabled.
    val rows = listOf(
        Res.string.onboarding_summary_persona to (state.selectedPersona?.label?.let { stringResource(it) } ?: notSet),
        Res.string.onboarding_summary_use_case to (state.selectedUseCase?.label?.let { stringResource(it) } ?: notSet),
        Res.string.onboarding_summary_pain_point to (state.selectedPainPoint?.label?.let { stringResource(it) } ?: notSet),
        Res.string.onboarding_summary_language to language.displayName,
        Res.string.onboarding_summary_audio to stringResource(
            if (state.isAutoDeleteEnabled) Res.string.onboarding_summary_audio_deleted
            else Res.string.onboarding_summary_audio_kept
        ),
    )

    // Scrolls so all five rows stay reachable on short screens or with large fonts.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        OnboardingStepTitle(Res.string.onboarding_summary_title)
        OutlinedCard(shape = RoundedCornerShape(16.dp), modifier = Modifier.fillMaxWidth()) {
            // Dividers go only between rows, so five rows give four dividers and none at the
            // card's edges.
            rows.forEachIndexed { index, (label, value) ->
                if (index > 0) HorizontalDivider()
                SummaryRow(label, value)
            }
        }
    }
}

/**
 * One answer: the small question label above its value in body text.
 */
@Composable
private fun SummaryRow(label: StringResource, value: String) {
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp)) {
        Text(
            text = stringResource(label),
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(text = value, style = MaterialTheme.typography.bodyLarge)
    }
}
