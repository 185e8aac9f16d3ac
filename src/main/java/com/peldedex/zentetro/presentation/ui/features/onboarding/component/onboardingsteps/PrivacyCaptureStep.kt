package com.peldedex.zentetro.presentation.ui.features.onboarding.component.onboardingsteps

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Security
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.peldedex.zentetro.presentation.ui.features.onboarding.component.OnboardingInfoStep
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.onboarding_privacy_auto_delete
import zentetro.composeapp.generated.resources.onboarding_privacy_subtitle
import zentetro.composeapp.generated.resources.onboarding_privacy_title
import org.jetbrains.compose.resources.stringResource

/** Offers to delete the audio once the note is ready; the switch reports the new value. */
@Composable
fun PrivacyCaptureStep(
    isAutoDeleteEnabled: Boolean,
    onAutoDeleteToggle: (Boolean) -> Unit,
) {
    OnboardingInfoStep(
        icon = Icons.Filled.Security,
        title = Res.string.onboarding_privacy_title,
        subtitle = Res.string.onboarding_privacy_subtitle,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(Res.string.onboarding_privacy_auto_delete),
                style = MaterialTheme.typography.bodyLarge,
                modifier = Modifier.weight(1f),
            )
            Switch(checked = isAutoDeleteEnabled, onCheckedChange = onAutoDeleteToggle)
        }
    }
}
