package com.peldedex.zentetro.presentation.ui.features.uploadaudio

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.platform.record.utils.convertDurationToString
import com.peldedex.zentetro.presentation.ui.component.ZenteTroTopAppBar
import com.peldedex.zentetro.presentation.utils.formatFileSize
import org.jetbrains.compose.resources.stringResource
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.audio_import_permission_message
import zentetro.composeapp.generated.resources.cancel
import zentetro.composeapp.generated.resources.grant_permission
import zentetro.composeapp.generated.resources.ok
import zentetro.composeapp.generated.resources.permission_required
import zentetro.composeapp.generated.resources.subscribe

/**
 * The import screen's body: pick an audio file, see its size and length, then transcribe it. The
 * error, permission and subscription dialogs are driven by [state]; every action is a callback.
 */
@Composable
fun UploadAudioScreenContent(
    state: UploadAudioContract.State,
    onNavigateBack: () -> Unit = {},
    onSelectAudioFile: () -> Unit = {},
    onUploadFile: () -> Unit = {},
    onDismissError: () -> Unit = {},
    onDismissPermissionDialog: () -> Unit = {},
    onRequestAudioPermission: () -> Unit = {},
    onDismissSubscriptionDialog: () -> Unit = {},
    onSubscribeFromDialog: () -> Unit = {},
) {
    Scaffold(
        topBar = {
            ZenteTroTopAppBar(
                hasBackNavigation = true,
                handleBackClick = onNavigateBack,
                title = ComposableSingletonsUploadAudioScreenKt.lambda474824574,
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Disabled during an upload, so the chosen file cannot change while it is being sent.
            OutlinedButton(
                onClick = onSelectAudioFile,
                enabled = !state.isUploading,
                modifier = Modifier.fillMaxWidth(),
                content = ComposableSingletonsUploadAudioScreenKt.lambda1713016823,
            )
            // Nothing is shown until a file is chosen.
            state.selectedFile?.let { file ->
                Text(file.name, style = MaterialTheme.typography.titleMedium)
                // A negative duration is unknown and is not shown.
                val duration = if (file.duration >= 0) " · ${convertDurationToString(file.duration)}" else ""
                // Shows the size, then " · " and the length when the length is known.
                Text("${formatFileSize(file.size)}$duration", style = MaterialTheme.typography.bodyMedium)
            }
            if (state.isUploading) {
                // The progress is read through a lambda, so an update redraws only the bar. It is
                // taken as a fraction from 0 to 1.
                LinearProgressIndicator(progress = { state.uploadProgress }, modifier = Modifier.fillMaxWidth())
            }
            // Needs a valid file and no upload running, so one tap cannot start a second upload.
            Button(
                onClick = onUploadFile,
                enabled = state.isFileValid && !state.isUploading,
                modifier = Modifier.fillMaxWidth(),
                content = ComposableSingletonsUploadAudioScreenKt.lambda128825110,
            )
        }
    }

    // Each dialog follows its own flag, so more than one can show, stacked in this order. Each one
    // stays until its callback makes the state clear the flag.
    if (state.showError) {
        AlertDialog(
            onDismissRequest = onDismissError,
            title = { Text(state.errorTitle) },
            text = { Text(state.errorMessage) },
            confirmButton = { TextButton(onClick = onDismissError) { Text(stringResource(Res.string.ok)) } },
        )
    }
    // Granting only calls the permission request; closing the dialog is left to the state.
    if (state.showPermissionDialog) {
        AlertDialog(
            onDismissRequest = onDismissPermissionDialog,
            title = { Text(stringResource(Res.string.permission_required)) },
            text = { Text(stringResource(Res.string.audio_import_permission_message)) },
            confirmButton = {
                TextButton(onClick = onRequestAudioPermission) { Text(stringResource(Res.string.grant_permission)) }
            },
            dismissButton = {
                TextButton(onClick = onDismissPermissionDialog) { Text(stringResource(Res.string.cancel)) }
            },
        )
    }
    // The title and message come from the state, so each limit can word its own text.
    if (state.showSubscriptionDialog) {
        AlertDialog(
            onDismissRequest = onDismissSubscriptionDialog,
            title = { Text(state.subscriptionDialogTitle) },
            text = { Text(state.subscriptionDialogMessage) },
            confirmButton = { TextButton(onClick = onSubscribeFromDialog) { Text(stringResource(Res.string.subscribe)) } },
            dismissButton = {
                TextButton(onClick = onDismissSubscriptionDialog) { Text(stringResource(Res.string.cancel)) }
            },
        )
    }
}
