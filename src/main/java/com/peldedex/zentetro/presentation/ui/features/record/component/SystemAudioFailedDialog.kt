/*
 * Shows an alert through the shared AppAlert component when system audio capture fails, with the
 * title, message and both button labels read from string resources. Every way out of the dialog
 * ends in onDismiss: either button, or dismissing it outside the buttons. The caller can therefore
 * clear its dialog state in one place.
 */
package com.peldedex.zentetro.presentation.ui.features.record.component

import androidx.compose.runtime.Composable
import com.peldedex.zentetro.presentation.ui.component.platform.AlertAction
import com.peldedex.zentetro.presentation.ui.component.platform.AppAlert
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.system_audio_failed_continue
import zentetro.composeapp.generated.resources.system_audio_failed_message
import zentetro.composeapp.generated.resources.system_audio_failed_open_settings
import zentetro.composeapp.generated.resources.system_audio_failed_title
import org.jetbrains.compose.resources.stringResource

// Shown when system audio capture fails. Offers opening settings or
// continuing without system audio.
@Composable
fun SystemAudioFailedDialog(
    onOpenSettings: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The settings button calls onOpenSettings before onDismiss, so the dialog closes after
    // handing off. The primary continue button only dismisses.
    AppAlert(
        title = stringResource(Res.string.system_audio_failed_title),
        message = stringResource(Res.string.system_audio_failed_message),
        actions = listOf(
            AlertAction(
                label = stringResource(Res.string.system_audio_failed_open_settings),
                onClick = {
                    onOpenSettings()
                    onDismiss()
                },
            ),
            AlertAction(
                label = stringResource(Res.string.system_audio_failed_continue),
                isPrimary = true,
                onClick = onDismiss,
            ),
        ),
        onDismiss = onDismiss,
        testTag = "system_audio_failed",
    )
}
