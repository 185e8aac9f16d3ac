package com.peldedex.zentetro.presentation.ui.features.transcript.component

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.domain.model.NoteProcessingState
import com.peldedex.zentetro.domain.model.StepState
import com.peldedex.zentetro.domain.model.whileTranscribeFinishes
import com.peldedex.zentetro.presentation.ui.component.shimmer
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.AppCircularProgressIndicator
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon
import com.peldedex.zentetro.presentation.ui.component.progress.RoundedProgressBar
import com.peldedex.zentetro.presentation.ui.component.progress.rememberSmoothNotesPercent
import com.peldedex.zentetro.presentation.ui.component.progress.rememberSmoothTranscribePercent
import com.peldedex.zentetro.presentation.ui.component.progress.rememberSmoothUploadPercent
import com.peldedex.zentetro.presentation.ui.component.progress.rememberTranscribeFinishPercent

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.note_progress_failed
import zentetro.composeapp.generated.resources.note_progress_step_active_cd
import zentetro.composeapp.generated.resources.note_progress_step_done_cd
import zentetro.composeapp.generated.resources.note_progress_step_pending_cd
import zentetro.composeapp.generated.resources.note_progress_transcribed
import zentetro.composeapp.generated.resources.note_progress_transcribing
import zentetro.composeapp.generated.resources.note_progress_uploaded
import zentetro.composeapp.generated.resources.note_progress_uploading
import zentetro.composeapp.generated.resources.note_progress_writing_summary
import zentetro.composeapp.generated.resources.progress_generating_notes_percent
import zentetro.composeapp.generated.resources.progress_transcribing_percent
import zentetro.composeapp.generated.resources.progress_uploading_percent

import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource

/**
 * The 3-step list (upload, transcribe, write summary) shown while a note is processing, followed by
 * skeleton lines standing in for the note content.
 *
 * @param uploadPercent raw upload progress; smoothed only when [showBars] is `true`.
 * @param transcribePercent raw transcription progress, smoothed against [audioSeconds].
 * @param notesFloorPercent starting point for the summary step's percent; only used while that step is Active.
 * @param showBars whether the upload percent is smoothed before being shown.
 */
@Composable
fun NoteProgressSteps(
    steps: NoteProcessingState.Steps,
    modifier: Modifier = Modifier,
    uploadPercent: Int? = null,
    transcribePercent: Int? = null,
    audioSeconds: Double = 0.0,
    notesFloorPercent: Int? = null,
    showBars: Boolean = false,
) {
    // Upload progress is only smoothed when bars are shown; otherwise the raw value passes through.
    val smoothUploadPercent =
        if (showBars) rememberSmoothUploadPercent(steps.uploaded == StepState.Active, uploadPercent, audioSeconds)
        else uploadPercent
    // Transcription is always smoothed, whatever showBars is; the audio length is passed along
    // with the raw percent.
    val smoothTranscribePercent = rememberSmoothTranscribePercent(transcribePercent, audioSeconds)
    // finishPercent is non-null only while the transcription finish percent is running; it then
    // replaces the smoothed transcription percent on the transcribe row and switches the steps to
    // the whileTranscribeFinishes view.
    val finishPercent = rememberTranscribeFinishPercent(steps.transcribed, smoothTranscribePercent)
    // While the transcription finish percent is running, the steps are adjusted for display.
    val shown = if (finishPercent != null) steps.whileTranscribeFinishes() else steps
    // The notes floor only applies while the summary step is Active.
    val activeNotesFloor = notesFloorPercent?.takeIf { shown.writingSummary == StepState.Active }
    // A null floor is passed through whenever the summary step is not Active, so the notes
    // smoothing only gets a value while that step is running.
    val smoothNotesPercent = rememberSmoothNotesPercent(activeNotesFloor, audioSeconds)
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
            // The pending and done labels share one resource, so a pending step shows its done
            // text in the muted colour.
            StepRow(
                state = shown.uploaded,
                doneLabel = Res.string.note_progress_uploaded,
                activeLabel = Res.string.note_progress_uploading,
                pendingLabel = Res.string.note_progress_uploaded,
                activePercent = smoothUploadPercent,
                activePercentLabel = Res.string.progress_uploading_percent,
            )
            // activePercent is the finish percent when it is running, else the smoothed
            // transcription percent.
            StepRow(
                state = shown.transcribed,
                doneLabel = Res.string.note_progress_transcribed,
                activeLabel = Res.string.note_progress_transcribing,
                pendingLabel = Res.string.note_progress_transcribed,
                activePercent = finishPercent ?: smoothTranscribePercent,
                activePercentLabel = Res.string.progress_transcribing_percent,
            )
            // All three labels are the same resource, so only the icon, the colour and the percent
            // tell this step's states apart.
            StepRow(
                state = shown.writingSummary,
                doneLabel = Res.string.note_progress_writing_summary,
                activeLabel = Res.string.note_progress_writing_summary,
                pendingLabel = Res.string.note_progress_writing_summary,
                activePercent = smoothNotesPercent,
                activePercentLabel = Res.string.progress_generating_notes_percent,
            )
        }
        // This gap separates the step list from the skeleton lines below it.
        Spacer(Modifier.height(28.dp))
        // Placeholder lines for the note content.
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // The lines shrink (100%, 92%, 70% of the width) so the placeholder reads like a
            // paragraph ending in a short line.
            SkeletonLine(1.0f)
            SkeletonLine(0.92f)
            SkeletonLine(0.7f)
        }
    }
}

/** Error icon with a message, shown when note processing failed. */
@Composable
fun NoteProgressFailed(modifier: Modifier = Modifier) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is decorative; the text next to it carries the message.
        PlatformIcon(
            AppIcons.errorOutlineRounded,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.error,
        )
        Text(
            text = stringResource(Res.string.note_progress_failed),
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onBackground,
        )
    }
}

/**
 * One step of the progress list: a status icon and a label chosen by [state].
 *
 * When the step is [StepState.Active] and [activePercent] is non-null, a progress bar is drawn under the
 * label, and if [activePercentLabel] is also given, the label shows the percent through that resource.
 * The whole row is exposed to accessibility as a single description of the label and the step state.
 */
@Composable
private fun StepRow(
    state: StepState,
    doneLabel: StringResource,
    activeLabel: StringResource,
    pendingLabel: StringResource,
    activePercent: Int? = null,
    activePercentLabel: StringResource? = null,
) {
    val showBar = state == StepState.Active && activePercent != null
    val showPercent = showBar && activePercentLabel != null
    // The percent label replaces the state label only when a bar is drawn; otherwise the row falls
    // back to the done, active or pending text.
    val label = if (showPercent) {
        // Safe to force-unwrap here, because showPercent is true only when the state is Active and
        // both activePercent and activePercentLabel are non-null.
        stringResource(activePercentLabel!!, activePercent!!)
    } else {
        stringResource(
            when (state) {
                StepState.Done -> doneLabel
                StepState.Active -> activeLabel
                StepState.Pending -> pendingLabel
            },
        )
    }
    val stateDescription = stringResource(
        when (state) {
            StepState.Done -> Res.string.note_progress_step_done_cd
            StepState.Active -> Res.string.note_progress_step_active_cd
            StepState.Pending -> Res.string.note_progress_step_pending_cd
        },
    )
    // The two strings are joined with a comma, e.g. "Transcribing 40%, in progress", so a screen
    // reader reads the step text and then its state.
    val combined = "$label, $stateDescription"

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clearAndSetSemantics {
                // The icon and progress bar are visual only; the row is read as label plus step state.
                contentDescription = combined
            },
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The box is fixed at 20dp so the label starts at the same x for every state, even though
        // the icon sizes differ (20, 18 and 8dp).
        Box(
            modifier = Modifier.size(20.dp),
            contentAlignment = Alignment.Center,
        ) {
            when (state) {
                StepState.Done -> PlatformIcon(
                    AppIcons.checkCircleRounded,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.primary,
                )
                StepState.Active ->
                    AppCircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        color = MaterialTheme.colorScheme.primary,
                        strokeWidth = 2.dp,
                    )
                StepState.Pending -> Box(
                    modifier = Modifier
                        .size(8.dp)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)),
                )
            }
        }
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                text = label,
                style = MaterialTheme.typography.bodyLarge.copy(fontFeatureSettings = "tnum"),
                color = if (state == StepState.Pending) {
                    MaterialTheme.colorScheme.onSurfaceVariant
                } else {
                    MaterialTheme.colorScheme.onBackground
                },
            )
            // showBar already guarantees activePercent is non-null, so this force-unwrap never
            // throws while the step is Active.
            if (showBar) StepProgressBar(percent = activePercent!!)
        }
    }
}

/** [RoundedProgressBar] whose fill animates towards [percent], clamped to 0–100. */
@Composable
private fun StepProgressBar(percent: Int) {
    // The target is clamped, so out-of-range input only pins the bar: 150 gives a full bar and -5
    // an empty one, while 45 gives 0.45. The label still shows the raw percent.
    val fraction by animateFloatAsState(
        targetValue = (percent / 100f).coerceIn(0f, 1f),
        animationSpec = tween(durationMillis = 300),
        label = "stepProgress",
    )
    RoundedProgressBar(fraction)
}

/**
 * This is a shimmering rounded bar that stands in for one line of text. The 7dp corner radius is
 * half the 14dp height, which gives fully round ends.
 */
@Composable
private fun SkeletonLine(widthFraction: Float) {
    Box(
        modifier = Modifier
            .fillMaxWidth(widthFraction)
            .height(14.dp)
            .clip(RoundedCornerShape(7.dp))
            .shimmer(),
    )
}
