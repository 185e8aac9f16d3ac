package com.peldedex.zentetro.presentation.ui.features.onboarding.component

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Language
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.domain.model.Language
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.onboarding_language_subtitle
import zentetro.composeapp.generated.resources.onboarding_language_title

/**
 * Shows the chosen recording language as a row; clicking it asks for the language dialog. An
 * unknown or empty code shows as automatic detection.
 */
@Composable
fun LanguageStep(
    selectedLanguageCode: String,
    onLanguageClicked: () -> Unit,
) {
    // Same fallback as the summary: a code that matches no Language, including an empty one, shows
    // the automatic-detection entry.
    val language = Language.entries.firstOrNull { it.code == selectedLanguageCode } ?: Language.AUTO_DETECT
    OnboardingInfoStep(
        icon = Icons.Filled.Language,
        title = Res.string.onboarding_language_title,
        subtitle = Res.string.onboarding_language_subtitle,
    ) {
        // The whole card is the click target; this step only reports the click, and the caller
        // decides what to open.
        OutlinedCard(
            onClick = onLanguageClicked,
            shape = RoundedCornerShape(16.dp),
            modifier = Modifier.fillMaxWidth(),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weight 1 takes the spare width, so the arrow stays at the right edge and a long
                // name wraps instead of pushing it out.
                Text(
                    text = language.displayName,
                    style = MaterialTheme.typography.bodyLarge,
                    modifier = Modifier.weight(1f),
                )
                Icon(imageVector = Icons.Filled.KeyboardArrowDown, contentDescription = null)
            }
        }
    }
}
