package com.peldedex.zentetro.presentation.ui.features.ask.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon
import org.jetbrains.compose.resources.stringResource
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.f7_ask_anything

/**
 * The empty Ask chat's greeting: a sparkle badge over [title] and [subtitle]. With [badgeIsNoise]
 * the badge is decorative and screen readers skip it.
 */
@Composable
fun AskGreeting(title: String, subtitle: String, badgeIsNoise: Boolean = false) {
    Column(
        Modifier.fillMaxWidth().padding(top = 24.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        PlatformIcon(
            AppIcons.AutoAwesomeFilled,
            contentDescription = if (badgeIsNoise) null else stringResource(Res.string.f7_ask_anything),
            tint = MaterialTheme.colorScheme.primary,
            size = 32.dp,
        )
        Text(title, style = MaterialTheme.typography.headlineSmall, textAlign = TextAlign.Center)
        Text(
            subtitle,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
    }
}
