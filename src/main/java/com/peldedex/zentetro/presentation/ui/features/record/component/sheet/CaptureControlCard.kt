/*
 * Draws the recording controls of a capture sheet in two sizes from one RecordContract.State, and
 * turns taps into RecordContract.Event values passed to onEvent. CaptureControlCard is the full
 * card: a status title, the elapsed time, a limit warning, a live waveform, a pause/resume button
 * and a primary button whose action depends on idle state and capture stage. CompactCaptureBar
 * packs status, time, an icon toggle and a Done button into one row. Both use LimitWarningText,
 * and both treat an interrupted recording exactly like a paused one.
 */
package com.peldedex.zentetro.presentation.ui.features.record.component.sheet

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.Icon
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon
import com.peldedex.zentetro.presentation.ui.component.section.SectionCard
import com.peldedex.zentetro.presentation.ui.features.record.RecordContract
import com.peldedex.zentetro.presentation.ui.features.record.component.RealTimeWaveForm
import com.peldedex.zentetro.presentation.ui.features.record.notes.CaptureStage
import com.peldedex.zentetro.presentation.ui.features.record.notes.CaptureStagePolicy

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.notes_cancel
import zentetro.composeapp.generated.resources.notes_done_button
import zentetro.composeapp.generated.resources.notes_lock_hint
import zentetro.composeapp.generated.resources.notes_paused
import zentetro.composeapp.generated.resources.notes_pause
import zentetro.composeapp.generated.resources.notes_resume
import zentetro.composeapp.generated.resources.notes_save
import zentetro.composeapp.generated.resources.notes_saving
import zentetro.composeapp.generated.resources.notes_taking
import zentetro.composeapp.generated.resources.record

import org.jetbrains.compose.resources.stringResource

@Composable
fun CaptureControlCard(
    state: RecordContract.State,
    onEvent: (RecordContract.Event) -> Unit,
    modifier: Modifier = Modifier,
) {
    // paused also covers interruption, so an interrupted recording shows the paused title and play
    // icon, and its toggle sends ResumeRecording.
    val paused = state.recordingPaused || state.recordingInterrupted
    // While idle, the pause toggle is hidden and the primary button starts recording instead of
    // saving.
    val idle = state.recordingIdle
    SectionCard(modifier = modifier) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = stringResource(if (paused) Res.string.notes_paused else Res.string.notes_taking),
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.titleSmall,
                    modifier = Modifier.weight(1f)
                )
                // Color.Unspecified lets the text take its usual colour; only isOverLimit switches
                // it to the error colour.
                Text(
                    text = state.elapsedTime,
                    style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Normal),
                    color = if (state.isOverLimit) MaterialTheme.colorScheme.error else Color.Unspecified
                )
            }
            // Emits nothing when limitWarning is null, so the top padding only applies when a
            // warning shows.
            LimitWarningText(
                warning = state.limitWarning,
                modifier = Modifier.padding(top = 4.dp)
            )
            // The two unnamed dp values bind by position to RealTimeWaveForm's third and fourth
            // parameters, so a change to that signature's order would silently swap them. The wave
            // animates only while recordingInProgress is set.
            RealTimeWaveForm(
                amplitude = state.audioAmplitude,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp)
                    .height(40.dp),
                3.dp,
                2.dp,
                isAnimating = state.recordingInProgress
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Without the toggle, the primary button's weight makes it fill the whole row
                // while idle.
                if (!idle) {
                    // The click reads the same two flags that make up paused, so the label and the
                    // event sent always agree.
                    OutlinedButton(
                        onClick = {
                            onEvent(
                                if (state.recordingPaused || state.recordingInterrupted) RecordContract.Event.ResumeRecording
                                else RecordContract.Event.PauseRecording
                            )
                        },
                        modifier = Modifier
                            .weight(1f)
                            .heightIn(min = 48.dp)
                    ) {
                        Icon(
                            imageVector = if (paused) AppIcons.playArrow.material
                            else AppIcons.pause.material,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp)
                        )
                        Text(
                            stringResource(
                                if (paused) Res.string.notes_resume else Res.string.notes_pause
                            ),
                            modifier = Modifier.padding(start = 6.dp)
                        )
                    }
                }
                // Forced to false while idle, so the idle branch can never show Cancel. Otherwise
                // CaptureStagePolicy decides from the current captureStage.
                val cancelPrimary = !idle &&
                    CaptureStagePolicy.isCancelPrimary(state.captureStage)
                // Actions are checked in order: idle sends RecordClicked, then cancelPrimary sends
                // CancelAccidentalStart, and anything else sends SaveNote. For example, a non-idle
                // state whose stage the policy marks as cancel-primary sends
                // CancelAccidentalStart. The button is disabled in every mode while isSaving.
                Button(
                    onClick = {
                        onEvent(
                            when {
                                idle -> RecordContract.Event.RecordClicked
                                cancelPrimary -> RecordContract.Event.CancelAccidentalStart
                                else -> RecordContract.Event.SaveNote
                            }
                        )
                    },
                    enabled = !state.isSaving,
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = 48.dp)
                ) {
                    // The label follows the same order as onClick, with isSaving checked only
                    // after idle and cancelPrimary. So a cancel-primary button that is disabled
                    // during a save still reads Cancel, not Saving.
                    Text(
                        text = stringResource(
                            when {
                                idle -> Res.string.record
                                cancelPrimary -> Res.string.notes_cancel
                                state.isSaving -> Res.string.notes_saving
                                else -> Res.string.notes_save
                            }
                        ),
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
            // The lock hint needs both the showLockHint flag and the TAKING stage; either one
            // alone shows nothing.
            if (state.showLockHint && state.captureStage == CaptureStage.TAKING) {
                Text(
                    text = stringResource(Res.string.notes_lock_hint),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(top = 10.dp)
                )
            }
        }
    }
}

/**
 * Has no save or record button. Done calls the onDone callback instead of sending an event, so the
 * caller decides what Done does. The limit warning sits under the row rather than beside it.
 */
@Composable
fun CompactCaptureBar(
    state: RecordContract.State,
    onEvent: (RecordContract.Event) -> Unit,
    onDone: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val paused = state.recordingPaused || state.recordingInterrupted
    SectionCard(modifier = modifier) {
        Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 52.dp)
                    .padding(start = 16.dp, end = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // An 8 dp round dot in the error colour while recording, and in the outline colour
                // when paused or interrupted.
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .clip(CircleShape)
                        .background(
                            if (paused) MaterialTheme.colorScheme.outline
                            else MaterialTheme.colorScheme.error
                        )
                )
                // maxLines = 1 and the weight keep a long status text from pushing the time and
                // buttons off the row.
                Text(
                    text = stringResource(if (paused) Res.string.notes_paused else Res.string.notes_taking),
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 1,
                    modifier = Modifier
                        .padding(start = 8.dp)
                        .weight(1f)
                )
                Text(
                    text = state.elapsedTime,
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Normal),
                    color = if (state.isOverLimit) MaterialTheme.colorScheme.error else Color.Unspecified
                )
                // Unlike the card, the toggle is keyed on recordingIdle directly and its click
                // uses the local paused value; the behaviour is the same.
                if (!state.recordingIdle) {
                    IconButton(
                        onClick = {
                            onEvent(
                                if (paused) RecordContract.Event.ResumeRecording
                                else RecordContract.Event.PauseRecording
                            )
                        },
                        modifier = Modifier
                            .padding(start = 4.dp)
                            .size(44.dp)
                    ) {
                        // The icon carries the resume/pause description because this IconButton
                        // has no visible text, unlike the card's toggle.
                        PlatformIcon(
                            icon = if (paused) AppIcons.playArrow else AppIcons.pause,
                            contentDescription = stringResource(
                                if (paused) Res.string.notes_resume else Res.string.notes_pause
                            ),
                            size = 22.dp
                        )
                    }
                }
                TextButton(
                    onClick = onDone,
                    modifier = Modifier.heightIn(min = 44.dp)
                ) {
                    // No description here because the Done text right after it labels the button.
                    Icon(AppIcons.close.material, contentDescription = null)
                    Text(
                        text = stringResource(Res.string.notes_done_button),
                        modifier = Modifier.padding(start = 6.dp)
                    )
                }
            }
            // Gets its own side and bottom padding because the Column has none; only the row above
            // is padded.
            LimitWarningText(
                warning = state.limitWarning,
                modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 10.dp)
            )
        }
    }
}

/**
 * Returns before emitting anything when warning is null, so the caller's modifier and padding take
 * no space then.
 */
@Composable
fun LimitWarningText(
    warning: String?,
    modifier: Modifier = Modifier,
) {
    if (warning == null) return
    Text(
        text = warning,
        color = MaterialTheme.colorScheme.error,
        style = MaterialTheme.typography.bodySmall,
        modifier = modifier
    )
}
