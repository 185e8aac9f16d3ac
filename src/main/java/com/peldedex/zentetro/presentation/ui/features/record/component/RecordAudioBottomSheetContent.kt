package com.peldedex.zentetro.presentation.ui.features.record.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.presentation.ui.features.record.RecordContract
import org.jetbrains.compose.resources.stringResource
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.discard
import zentetro.composeapp.generated.resources.pause
import zentetro.composeapp.generated.resources.recording_interrupted_resume
import zentetro.composeapp.generated.resources.resume
import zentetro.composeapp.generated.resources.save

/**
 * The first recording sheet's body: the running recording, the audio sources (desktop) and discard.
 * [recordingSavedSuccessfully] runs after Save is sent.
 */
@Composable
fun RecordAudioBottomSheetContent(
    uiState: RecordContract.State,
    setEvent: (RecordContract.Event) -> Unit,
    recordingSavedSuccessfully: () -> Unit,
) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        AudioSourceSelectionRow(
            availableSources = uiState.availableAudioSources,
            selectedPrimaryId = uiState.selectedPrimarySourceId,
            selectedSecondaryId = uiState.selectedSecondarySourceId,
            onSelectPrimary = { setEvent(RecordContract.Event.SelectPrimarySource(it)) },
            onSelectSecondary = { setEvent(RecordContract.Event.SelectSecondarySource(it)) },
        )
        RecordingContent(
            elapsedTime = uiState.elapsedTime,
            recordingPaused = uiState.recordingPaused,
            onPauseResume = {
                setEvent(if (uiState.recordingPaused || uiState.recordingInterrupted) RecordContract.Event.ResumeRecording else RecordContract.Event.PauseRecording)
            },
            onSave = {
                setEvent(RecordContract.Event.SaveRecording)
                recordingSavedSuccessfully()
            },
            recordingInterrupted = uiState.recordingInterrupted,
            recordingInProgress = uiState.recordingInProgress,
            isOverLimit = uiState.isOverLimit,
            canPause = !uiState.recordingIdle,
            canSave = !uiState.recordingIdle && !uiState.isSaving,
            amplitude = uiState.audioAmplitude,
        )
        TextButton(
            onClick = { setEvent(RecordContract.Event.DiscardRecording) },
            enabled = !uiState.recordingIdle,
            modifier = Modifier.align(Alignment.CenterHorizontally),
        ) { Text(stringResource(Res.string.discard), color = MaterialTheme.colorScheme.error) }
    }
}

/** Elapsed time, live waveform and the pause/resume and save buttons of a running recording. */
@Composable
fun RecordingContent(
    elapsedTime: String,
    recordingPaused: Boolean,
    onPauseResume: () -> Unit,
    onSave: () -> Unit,
    recordingInterrupted: Boolean,
    recordingInProgress: Boolean,
    isOverLimit: Boolean,
    canPause: Boolean,
    canSave: Boolean,
    amplitude: Float,
) {
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            text = elapsedTime,
            style = MaterialTheme.typography.headlineMedium,
            color = if (isOverLimit) MaterialTheme.colorScheme.error else Color.Unspecified,
        )
        if (recordingInterrupted) {
            Text(stringResource(Res.string.recording_interrupted_resume), style = MaterialTheme.typography.bodySmall)
        }
        RealTimeWaveForm(
            amplitude = amplitude,
            modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp).height(48.dp),
            isAnimating = recordingInProgress,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            OutlinedButton(onClick = onPauseResume, enabled = canPause) {
                Text(stringResource(if (recordingPaused || recordingInterrupted) Res.string.resume else Res.string.pause))
            }
            Button(onClick = onSave, enabled = canSave) { Text(stringResource(Res.string.save)) }
        }
    }
}
