/*
 * Renders the transcription status of one recording as either an error row with a retry button or
 * a progress bar with a percentage, a pulsing icon and a label. TranscriptionStatusUi picks the
 * case from the recording's status string and its age, then passes a stage to
 * StatusRowWithProgress. That composable keeps one progress value in state and runs a ticking
 * coroutine that pushes it toward a target. The target is the larger of a time-based eased curve
 * and, for upload and transcription, real progress mapped into the stage's band. What is drawn is
 * a short linear tween of that value.
 */
package com.peldedex.zentetro.presentation.ui.features.home.component

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProgressIndicatorDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.domain.model.TranscriptStatus
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.AppLinearProgressIndicator
import com.peldedex.zentetro.presentation.ui.component.platform.Icon
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon

import database.Recording

import io.github.aakira.napier.Napier

import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.time.Clock
import kotlin.time.Duration.Companion.minutes

import kotlinx.coroutines.delay
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.refresh_24dp
import zentetro.composeapp.generated.resources.speech_to_text_24dp
import zentetro.composeapp.generated.resources.transcription_status_analysing
import zentetro.composeapp.generated.resources.transcription_status_failed
import zentetro.composeapp.generated.resources.transcription_status_transcribing
import zentetro.composeapp.generated.resources.transcription_status_upload_failed
import zentetro.composeapp.generated.resources.transcription_status_uploading

import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.resources.vectorResource
import org.jetbrains.compose.ui.tooling.preview.Preview

/**
 * Chooses which status row to show for the recording. The uploadProgress parameter defaults to 0,
 * which also takes part in the stalled-upload check below.
 */
@Composable
fun TranscriptionStatusUi(
    recording: Recording,
    onClickRetry: () -> Unit,
    uploadProgress: Float = 0f
) {
    // Runs on every recomposition, so it logs once for each frame in which this composable is
    // recomposed.
    Napier.d("TranscriptionStatusUi (id=${recording.id}) status=${recording.transcriptionStatus}, uploadProgress=$uploadProgress, transcriptionProgress=${recording.transcriptionProgress}")
    val currentTime = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
    // Converts both the current time and the recording's local date-time to epoch millis in the
    // system zone. Integer division by 60000 truncates, so an age of 20 min 59 s gives 20.
    val timeElapsedMinutes = (currentTime.toInstant(TimeZone.currentSystemDefault()).toEpochMilliseconds() -
            recording.dateTime.toInstant(TimeZone.currentSystemDefault()).toEpochMilliseconds()) / 60000

    // Branches are checked in order, so the stalled-upload case must come before the plain
    // UPLOADING case. A status that matches no branch renders nothing.
    when {
        // Treats an upload as failed only when more than 20 whole minutes have passed and no
        // upload progress has been reported. For example, a recording 25 minutes old with
        // uploadProgress 0 shows the upload-failed row.
        recording.transcriptionStatus == TranscriptStatus.UPLOADING.status &&
                timeElapsedMinutes > 20 &&
                uploadProgress <= 0f -> {
            ErrorStatusRow(uploadError = true, onClickRetry = onClickRetry)
        }
        recording.transcriptionStatus == TranscriptStatus.ERROR.status -> {
            ErrorStatusRow(uploadError = false, onClickRetry = onClickRetry)
        }
        // Only the upload stage receives the real chunk progress, as baseUploadProgress.
        recording.transcriptionStatus == TranscriptStatus.UPLOADING.status -> {
            StatusRowWithProgress(
                icon = AppIcons.autorenew.material,
                iconContentDescription = stringResource(Res.string.transcription_status_uploading),
                statusText = stringResource(Res.string.transcription_status_uploading),
                iconTint = MaterialTheme.colorScheme.primary,
                textTint = MaterialTheme.colorScheme.primary,
                duration = recording.duration,
                stage = TranscriptionStage.UPLOAD,
                baseUploadProgress = uploadProgress
            )
        }
        recording.transcriptionStatus == TranscriptStatus.ANALYSING.status -> {
            StatusRowWithProgress(
                icon = AppIcons.analytics.material,
                iconContentDescription = stringResource(Res.string.transcription_status_analysing),
                statusText = stringResource(Res.string.transcription_status_analysing),
                iconTint = MaterialTheme.colorScheme.primary,
                textTint = MaterialTheme.colorScheme.primary,
                duration = recording.duration,
                stage = TranscriptionStage.ANALYSIS
            )
        }
        // Only the transcription stage receives the server percentage. It is converted to Int, so
        // any fraction is dropped.
        recording.transcriptionStatus == TranscriptStatus.TRANSCRIBING.status -> {
            StatusRowWithProgress(
                icon = vectorResource(Res.drawable.speech_to_text_24dp),
                iconContentDescription = stringResource(Res.string.transcription_status_transcribing),
                statusText = stringResource(Res.string.transcription_status_transcribing),
                iconTint = MaterialTheme.colorScheme.primary,
                textTint = MaterialTheme.colorScheme.primary,
                duration = recording.duration,
                stage = TranscriptionStage.TRANSCRIPTION,
                transcriptionProgress = recording.transcriptionProgress.toInt()
            )
        }
    }
}

// ==================== Orden y dominio del proceso ====================


// Bandas por etapa (sin solape, con respiro human-feel)
private fun bandStart(s: TranscriptionStage) = when (s) {
    // Start of each stage's share of the bar: INITIAL 0–0.20, UPLOAD 0.20–0.40, ANALYSIS
    // 0.40–0.50, TRANSCRIPTION 0.50–0.98. Each start equals the previous stage's end, so the bands
    // touch without overlapping.
    TranscriptionStage.INITIAL       -> 0.00f
    TranscriptionStage.UPLOAD        -> 0.20f
    TranscriptionStage.ANALYSIS      -> 0.40f
    TranscriptionStage.TRANSCRIPTION -> 0.50f
}
/**
 * Ceiling for each stage. The motor never sets a target above it. Only a finished transcription
 * jumps past 0.98, to 1.
 */
private fun bandEnd(s: TranscriptionStage) = when (s) {
    TranscriptionStage.INITIAL       -> 0.20f
    TranscriptionStage.UPLOAD        -> 0.40f
    TranscriptionStage.ANALYSIS      -> 0.50f
    TranscriptionStage.TRANSCRIPTION -> 0.98f
}

/**
 * Indicador de progreso con **núcleo sin saltos** (auto-progresión interna + motor de convergencia)
 * y **ceiling dinámico en UPLOAD** para que avance de forma perceptible mientras sube en chunks.
 *
 * Parámetros relevantes para upload real:
 * - [baseUploadProgress]: progreso real por chunks (0..1).
 */
@Composable
private fun StatusRowWithProgress(
    icon: ImageVector,
    iconContentDescription: String,
    statusText: String,
    iconTint: Color,
    textTint: Color,
    duration: Double,
    stage: TranscriptionStage,
    baseUploadProgress: Float = 0f,
    transcriptionProgress: Int = 0,
) {
    // Núcleo
    val TICK_MS = 80L
    // INITIAL eases to 0.20 over 1.2 s. After that it creeps at 0.006 per second, up to 0.23.
    val INITIAL_SMOOTH_MS = 1200
    val INITIAL_CREEP_RATE = 0.006f
    val INITIAL_CREEP_CEIL = 0.23f
    // ANALYSIS eases across its band over a fixed 10 s, independent of the recording.
    val ANALYSIS_MS = 10_000
    // Recomputed only when duration changes, so the transcription curve keeps its length across
    // recompositions.
    val TRANSCRIPTION_ETA_MS = remember(duration) { calculateTranscriptionDuration(duration) }

    // "Human-feel" final
    val COMPLETE_SNAP_MS = 450

    // Estados
    var progress by remember { mutableStateOf(bandStart(stage)) }

    // Inputs reactivos
    val baseUploadProgressState by rememberUpdatedState(baseUploadProgress)
    // Both reactive inputs are read through updated state. This lets the loop keyed only on stage
    // see new values without restarting and losing its timing.
    val transcriptionProgressState by rememberUpdatedState(transcriptionProgress)

    // Reset por etapa
    var stageBaseline by remember { mutableStateOf(0f) }
    // Time at which the current stage began. The motor measures elapsed time from here, so it must
    // be set by the reset effect.
    var stageStartTs by remember { mutableStateOf(0L) }
    // Starting point for the upload mapping, never below the UPLOAD band start of 0.20.
    var uploadBaseline by remember { mutableStateOf(0.20f) }

    // Reset de etapa para evitar solapes y mantener consistencia visual
    LaunchedEffect(stage) {
        // Baseline por etapa = max(progress, bandStart)
        stageBaseline = max(progress, bandStart(stage))
        // Restarts the stage clock. The eased curves for INITIAL, ANALYSIS and TRANSCRIPTION begin
        // again from stageBaseline.
        stageStartTs = Clock.System.now().toEpochMilliseconds()
        if (stage == TranscriptionStage.UPLOAD) {
            // If earlier progress is already past 0.20, upload mapping starts from there instead.
            // This keeps the bar from jumping backwards.
            uploadBaseline = max(progress, 0.20f)
        }
    }

    // Motor: calcula el objetivo y avanza [progress] hacia él en cada tick
    LaunchedEffect(stage) {
        // The ceiling is fixed for this run of the loop, because the effect restarts whenever the
        // stage changes.
        val ceil = bandEnd(stage)
        var lastMs = Clock.System.now().toEpochMilliseconds()

        while (true) {
            val nowMs = Clock.System.now().toEpochMilliseconds()
            // Seconds since the last tick, clamped at 0 in case the clock steps backwards. It
            // scales the creep rates so they stay per second regardless of tick jitter.
            val dt = (nowMs - lastMs).coerceAtLeast(0L) / 1000f
            lastMs = nowMs

            val elapsed = (nowMs - stageStartTs).toFloat()

            // Candidato automático: continuo y monótono (tween → easing → creep/caps)
            val autoCandidate = when (stage) {
                // After 1.2 s, INITIAL switches from the eased path to a slow creep. All
                // candidates are then clamped to [stageBaseline, ceiling], where the INITIAL
                // ceiling is max(0.20, 0.23) = 0.23.
                TranscriptionStage.INITIAL -> {
                    val t = (elapsed / INITIAL_SMOOTH_MS).coerceIn(0f, 1f)
                    val tEI = easeOutCubic(t)
                    val toFivePct = easeLerp(stageBaseline, 0.20f, tEI)
                    if (t < 1f) toFivePct else {
                        val creep = INITIAL_CREEP_RATE * dt
                        (progress + creep).coerceAtMost(INITIAL_CREEP_CEIL)
                    }
                }
                // Adds 0.003 per second, so the bar keeps moving slowly while real chunk progress
                // is missing.
                TranscriptionStage.UPLOAD -> {
                    // No forzamos meta; solo creep leve para avisar “sigo vivo”.
                    (progress + 0.003f * dt).coerceAtMost(ceil)
                }
                TranscriptionStage.ANALYSIS -> {
                    // Example: with baseline 0.40, after 5 s t = 0.5, easeOutCubic gives 0.875,
                    // and the candidate is 0.40 + 0.10 × 0.875 = 0.4875.
                    val t = (elapsed / ANALYSIS_MS).coerceIn(0f, 1f)
                    val eased = easeOutCubic(t)
                    easeLerp(stageBaseline, ceil, eased)
                }
                TranscriptionStage.TRANSCRIPTION -> {
                    // TRANSCRIPTION_ETA_MS spreads the 0.50–0.98 band over the estimated duration,
                    // so a long estimate fills the bar slowly.
                    val t = (elapsed / TRANSCRIPTION_ETA_MS).coerceIn(0f, 1f)
                    val eased = easeOutCubic(t)
                    easeLerp(stageBaseline, ceil, eased)
                }
            }.coerceIn(stageBaseline, if (stage == TranscriptionStage.INITIAL) maxOf(0.20f, INITIAL_CREEP_CEIL) else ceil)

            // Objetivo real (upload por chunks / progreso de transcripción del servidor)
            val serverTarget: Float? = when (stage) {
                // Example: baseline 0.20 with 45 % uploaded gives 0.20 + 0.20 × 0.45 = 0.29.
                TranscriptionStage.UPLOAD -> dynamicMapUpload(baseUploadProgressState, uploadBaseline)
                // Example: 67 % from the server maps to 0.50 + 0.48 × 0.67 = 0.8216.
                TranscriptionStage.TRANSCRIPTION -> mapTranscription(transcriptionProgressState)
                else -> null
            }

            // Objetivo final (sin retrocesos de [progress])
            val target = listOfNotNull(progress, autoCandidate, serverTarget).maxOrNull()!!.coerceAtMost(ceil)
            // The list always contains progress, so maxOrNull has a value. Because progress is in
            // the list, the target is never below current progress unless progress already exceeds
            // the ceiling.
            val remaining = target - progress
            progress = if (remaining > 0f) {
                // Covers 16 % of the remaining gap per tick, with a minimum step of 0.0018. From
                // 0.40 toward 0.50 the first step is 0.016, giving 0.416. A gap of 0.005 still
                // moves 0.0018, and the result is capped at the target.
                val step = max(remaining * 0.16f, 0.0018f)
                (progress + step).coerceAtMost(target)
            } else {
                // Once the target is reached, progress still creeps 0.0008 per tick (about 0.01
                // per second at 80 ms ticks). It stops when it reaches the ceiling.
                val tiny = if (progress >= ceil - 0.0001f) 0f else 0.0008f
                (progress + tiny).coerceAtMost(ceil)
            }

            // A server value of 100 or more ends the loop with a full bar. This is the only path
            // by which progress reaches 1.
            if (stage == TranscriptionStage.TRANSCRIPTION && transcriptionProgressState >= 100) {
                progress = 1f
                break
            }
            // Tick length sets the loop rate: 80 ms is about 12 updates per second.
            delay(TICK_MS)
        }
    }

    // Progreso para UI: tween lineal, más largo al llegar al tramo final.
    val displayed by animateFloatAsState(
        targetValue = progress.coerceIn(0f, 1f),
        animationSpec = tween(
            durationMillis = if (progress >= 0.98f) COMPLETE_SNAP_MS else 200,
            easing = LinearEasing
        ),
        label = "displayedProgress"
    )

    // Lays out, top to bottom: the bar, the rounded percentage, and the icon with its label.
    Column(
        modifier = androidx.compose.ui.Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Draws the animated value rather than raw progress, so the bar glides between ticks.
        AppLinearProgressIndicator(
            progress = displayed,
            modifier = androidx.compose.ui.Modifier
                .fillMaxWidth()
                .height(4.dp),
            color = MaterialTheme.colorScheme.primary,
            trackColor = MaterialTheme.colorScheme.surfaceVariant,
            strokeCap = ProgressIndicatorDefaults.LinearStrokeCap
        )

        Spacer(modifier = androidx.compose.ui.Modifier.height(8.dp))

        // Rounds the animated value, so 0.8216 is shown as "82 %".
        Text(
            text = "${(displayed * 100).roundToInt()} %",
            modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
            textAlign = TextAlign.Center
        )

        Spacer(modifier = androidx.compose.ui.Modifier.height(8.dp))

        Row(
            modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Scales the icon from 1 to 1.25 over 500 ms and back again, giving a one-second pulse
            // that never stops while this row is shown.
            val scale by rememberInfiniteTransition(label = "pulse").animateFloat(
                initialValue = 1f,
                targetValue = 1.25f,
                animationSpec = infiniteRepeatable(
                    animation = tween(500, easing = LinearEasing),
                    repeatMode = RepeatMode.Reverse
                ),
                label = "scale"
            )
            Icon(
                icon,
                iconContentDescription,
                modifier = androidx.compose.ui.Modifier.size(24.dp).graphicsLayer(scaleX = scale, scaleY = scale),
                tint = iconTint
            )
            Text(
                statusText,
                modifier = androidx.compose.ui.Modifier.padding(start = 8.dp),
                color = textTint,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

// ==================== Helpers ====================

/** Easing cúbico de salida: 1 - (1-t)^3 */
private fun easeOutCubic(t: Float) = 1f - (1f - t) * (1f - t) * (1f - t)


/** Mezcla lineal */
private fun easeLerp(a: Float, b: Float, t: Float): Float = a + (b - a) * t

private fun dynamicMapUpload(p: Float, baseline: Float): Float {
    // Ceiling dinámico en UPLOAD: interpola desde baseline hasta 0.40 mientras el upload progresa.
    val clamped = p.coerceIn(0f, 1f)
    val target = 0.40f
    val dynamic = baseline + (target - baseline) * clamped
    return dynamic.coerceAtMost(target)
}

private fun mapTranscription(pct: Int): Float {
    // 0–100 → 0.50–0.98
    val t = pct.coerceIn(0, 100) / 100f
    return (0.50f + 0.48f * t).coerceAtMost(0.98f)
}

private fun calculateTranscriptionDuration(recordingMinutes: Double): Int {
    val baseMinutesPerHour = 6.0
    val estMinutes = (recordingMinutes / 60.0) * baseMinutesPerHour
    val ms = (estMinutes * 60 * 1000).toInt()
    return maxOf(5000, minOf(780_000 /* 13 min */, ms))
}

/**
 * Shows an error icon, the matching message and a retry button. The button forwards the click to
 * onClickRetry. uploadError selects the upload-failed message; otherwise the general failure
 * message is used.
 */
@Composable
private fun ErrorStatusRow(
    uploadError: Boolean = false,
    onClickRetry: () -> Unit
) {
    // The same string resource serves as the icon's content description and the visible text.
    val errorTextRes = if (uploadError) {
        Res.string.transcription_status_upload_failed
    } else {
        Res.string.transcription_status_failed
    }

    Row(
        modifier = androidx.compose.ui.Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        PlatformIcon(
            AppIcons.error, stringResource(errorTextRes),
            modifier = androidx.compose.ui.Modifier.size(24.dp),
            tint = MaterialTheme.colorScheme.error
        )
        Spacer(modifier = androidx.compose.ui.Modifier.width(8.dp))
        Text(
            stringResource(errorTextRes),
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodySmall
        )
        Spacer(modifier = androidx.compose.ui.Modifier.width(16.dp))
        androidx.compose.material3.OutlinedButton(
            onClick = onClickRetry,
            colors = androidx.compose.material3.ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.primary)
        ) {
            Icon(
                vectorResource(Res.drawable.refresh_24dp),
                "Retry",
                tint = MaterialTheme.colorScheme.primary
            )
            // The leading space separates the label from the refresh icon inside the button.
            Text(" Retry", style = MaterialTheme.typography.labelSmall)
        }
    }
}

// ===== Preview =====

internal fun createMockRecording(
    id: Int,
    displayName: String,
    transcriptionStatus: String,
    transcript: String? = null,
    transcriptionProgress: Int = 0,
    oldDateTime: Boolean = false
): Recording {
    // Builds a Recording for previews. The transcript, if given, is stored as UTF-8 bytes, and
    // transcriptionProgress is widened to Long.
    val currentDateTime = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
    // Going 25 minutes back is enough to pass the 20-minute stalled-upload check in
    // TranscriptionStatusUi.
    val recordingDateTime = if (oldDateTime) {
        currentDateTime.toInstant(TimeZone.currentSystemDefault())
            .minus(25.minutes)
            .toLocalDateTime(TimeZone.currentSystemDefault())
    } else {
        currentDateTime
    }

    return Recording(
        id,
        "recording_$id.m4a",
        displayName,
        125.0,
        recordingDateTime,
        transcript?.encodeToByteArray(),
        transcriptionStatus,
        0L,
        "audio",
        null,
        transcriptionProgress.toLong(),
        false,
        null,
        false,
        null,
        null,
        false,
        null,
        null,
        null,
        null
    )
}

/**
 * Upload at 45 %, which with a 0.20 baseline maps to a target of 0.29.
 */
@Preview
@Composable
private fun TranscriptionStatusUiPreview_Uploading() {
    Surface {
        TranscriptionStatusUi(
            recording = createMockRecording(
                id = 1,
                displayName = "Meeting Notes",
                transcriptionStatus = TranscriptStatus.UPLOADING.status,
                transcriptionProgress = 0
            ),
            onClickRetry = {},
            uploadProgress = 0.45f
        )
    }
}

/**
 * Analysis has no real input, so the bar follows only the 10 s eased curve.
 */
@Preview
@Composable
private fun TranscriptionStatusUiPreview_Analyzing() {
    Surface {
        TranscriptionStatusUi(
            recording = createMockRecording(
                id = 2,
                displayName = "Interview Audio",
                transcriptionStatus = TranscriptStatus.ANALYSING.status,
                transcriptionProgress = 0
            ),
            onClickRetry = {}
        )
    }
}

/**
 * Transcription at 67 %, mapped to a target of about 0.82.
 */
@Preview
@Composable
private fun TranscriptionStatusUiPreview_Transcribing() {
    Surface {
        TranscriptionStatusUi(
            recording = createMockRecording(
                id = 3,
                displayName = "Podcast Episode",
                transcriptionStatus = TranscriptStatus.TRANSCRIBING.status,
                transcriptionProgress = 67
            ),
            onClickRetry = {}
        )
    }
}

/**
 * The ERROR status shows the general failure row with retry.
 */
@Preview
@Composable
private fun TranscriptionStatusUiPreview_Error() {
    Surface {
        TranscriptionStatusUi(
            recording = createMockRecording(
                id = 4,
                displayName = "Failed Upload",
                transcriptionStatus = TranscriptStatus.ERROR.status,
                transcriptionProgress = 0
            ),
            onClickRetry = {}
        )
    }
}

/**
 * An UPLOADING status that is 25 minutes old with zero progress shows the upload-failed row
 * instead of a progress bar.
 */
@Preview
@Composable
private fun TranscriptionStatusUiPreview_UploadTimeout() {
    Surface {
        TranscriptionStatusUi(
            recording = createMockRecording(
                id = 5,
                displayName = "Timeout Recording",
                transcriptionStatus = TranscriptStatus.UPLOADING.status,
                transcriptionProgress = 0,
                oldDateTime = true
            ),
            onClickRetry = {},
            uploadProgress = 0f
        )
    }
}
