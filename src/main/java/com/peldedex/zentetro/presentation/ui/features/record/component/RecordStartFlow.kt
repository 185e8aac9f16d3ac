package com.peldedex.zentetro.presentation.ui.features.record.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.platform.permissions.model.Permission
import com.peldedex.zentetro.platform.permissions.service.PermissionsService
import com.peldedex.zentetro.presentation.ui.component.platform.AlertAction
import com.peldedex.zentetro.presentation.ui.component.platform.AppAlert
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon
import com.peldedex.zentetro.presentation.ui.features.record.RecordContract
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.ok
import zentetro.composeapp.generated.resources.permission_required
import zentetro.composeapp.generated.resources.record_permission_denied_body
import zentetro.composeapp.generated.resources.recording_interrupted_resume
import zentetro.composeapp.generated.resources.recording_unavailable_message
import zentetro.composeapp.generated.resources.recording_unavailable_title
import zentetro.composeapp.generated.resources.system_audio_failed_open_settings

/**
 * Effects of the recording sheet's start flow: the audio sources the overflow menu offers are
 * listed once the sheet is shown (opening the sheet already asks for the recording to start).
 */
@Composable
fun RecordStartFlowEffects(
    state: RecordContract.State,
    onEvent: (RecordContract.Event) -> Unit,
) {
    // The effect is keyed on the flag, so it runs again whenever the sheet opens or closes. The
    // check below limits the source load to openings, and each opening lists them anew.
    LaunchedEffect(state.showRecordingBottomSheet) {
        if (state.showRecordingBottomSheet) onEvent(RecordContract.Event.LoadAudioSources)
    }
}

/** Tappable banner shown after a recording was interrupted; [onRecord] resumes it. */
@Composable
fun InterruptedBanner(
    ios: Boolean,
    onRecord: () -> Unit,
) {
    // iOS banners are pill-shaped like its system notices; elsewhere the card corner is used.
    Surface(
        onClick = onRecord,
        shape = if (ios) RoundedCornerShape(50) else RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.errorContainer,
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon is decorative (no content description), so screen readers announce only the
            // text beside it; the whole surface is the tap target.
            PlatformIcon(AppIcons.mic, contentDescription = null, tint = MaterialTheme.colorScheme.onErrorContainer)
            Text(
                text = stringResource(Res.string.recording_interrupted_resume),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onErrorContainer,
            )
        }
    }
}

/** Takes the sheet's place while microphone access is denied: why, and a way to the settings. */
@Composable
fun RecordPermissionDeniedBlock() {
    // The service comes from Koin each time this block enters composition.
    val permissionsService: PermissionsService = koinInject()
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(stringResource(Res.string.permission_required), style = MaterialTheme.typography.titleLarge)
        Text(
            stringResource(Res.string.record_permission_denied_body),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // This opens the system settings page for the microphone permission; the app leaves here,
        // and whatever the user changes there is not read back by this button.
        Button(onClick = { permissionsService.openSettingPage(Permission.RECORD_AUDIO) }) {
            Text(stringResource(Res.string.system_audio_failed_open_settings))
        }
    }
}

/** Says the microphone is held by another app, so no recording could start. */
@Composable
fun RecordingUnavailableDialog(onDismiss: () -> Unit) {
    // The OK button and a dismissal outside the dialog call the same onDismiss, so both close it
    // the same way; the test tag lets UI tests find this dialog.
    AppAlert(
        title = stringResource(Res.string.recording_unavailable_title),
        message = stringResource(Res.string.recording_unavailable_message),
        actions = listOf(AlertAction(label = stringResource(Res.string.ok), isPrimary = true, onClick = onDismiss)),
        onDismiss = onDismiss,
        testTag = "recording_unavailable",
    )
}
