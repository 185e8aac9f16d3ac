package com.peldedex.zentetro.presentation.ui.features.record.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.meeting_widget_grant_permission
import zentetro.composeapp.generated.resources.screen_recording_permission_desc
import zentetro.composeapp.generated.resources.screen_recording_permission_retry
import zentetro.composeapp.generated.resources.system_audio_failed_continue
import zentetro.composeapp.generated.resources.system_audio_failed_open_settings

/**
 * Body of a permission bottom sheet. Once the permission is denied for good
 * ([isPermissionDeniedPermanently]) asking again does nothing, so the button opens the settings.
 */
@Composable
fun PermissionBottomSheetContent(
    icon: DrawableResource,
    title: String,
    subtitle: String,
    description: String,
    primaryButtonText: String,
    onGrantClick: () -> Unit,
    openSettings: () -> Unit,
    isPermissionDeniedPermanently: Boolean,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Image(painterResource(icon), contentDescription = null, modifier = Modifier.size(72.dp))
        Text(title, style = MaterialTheme.typography.titleLarge, textAlign = TextAlign.Center)
        if (subtitle.isNotEmpty()) {
            Text(subtitle, style = MaterialTheme.typography.titleSmall, textAlign = TextAlign.Center)
        }
        Text(
            description,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        Button(
            onClick = if (isPermissionDeniedPermanently) openSettings else onGrantClick,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(if (isPermissionDeniedPermanently) stringResource(Res.string.system_audio_failed_open_settings) else primaryButtonText)
        }
    }
}

/**
 * Asks for the Screen Recording permission that capturing meeting audio needs: open the settings,
 * try again once it is granted, or record the microphone only.
 */
@Composable
fun ScreenRecordingPermissionBottomSheetContent(
    onOpenSettings: () -> Unit,
    onRetry: () -> Unit,
    onContinueMicOnly: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(stringResource(Res.string.meeting_widget_grant_permission), style = MaterialTheme.typography.titleLarge, textAlign = TextAlign.Center)
        Text(
            stringResource(Res.string.screen_recording_permission_desc),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        Button(onClick = onOpenSettings, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(Res.string.system_audio_failed_open_settings))
        }
        OutlinedButton(onClick = onRetry, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(Res.string.screen_recording_permission_retry))
        }
        TextButton(onClick = onContinueMicOnly) { Text(stringResource(Res.string.system_audio_failed_continue)) }
    }
}
