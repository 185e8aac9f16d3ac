/*
 * Turns coarse progress reports into smoothly moving percents for the upload, transcribe and notes
 * steps. Each composable runs a LaunchedEffect that writes elapsed milliseconds from a monotonic
 * clock into state. Each write triggers recomposition, so the estimate is recomputed. Transcribe
 * and notes share rememberEstimatedPercent, which anchors on the server percent seen when the step
 * becomes active. After an Active to Done change, the finish composable animates onward from the
 * last shown percent while transcribeFinishPercent returns non-null. Within one active run, upload
 * progress never decreases.
 */
package com.peldedex.zentetro.presentation.ui.component.progress

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue

import com.peldedex.zentetro.domain.model.StepState
import com.peldedex.zentetro.domain.model.estimatedNotesPercent
import com.peldedex.zentetro.domain.model.estimatedTranscribePercent
import com.peldedex.zentetro.domain.model.estimatedUploadPercent
import com.peldedex.zentetro.domain.model.expectedNotesMs
import com.peldedex.zentetro.domain.model.expectedTranscribeMs
import com.peldedex.zentetro.domain.model.expectedUploadMs
import com.peldedex.zentetro.domain.model.transcribeFinishPercent
import com.peldedex.zentetro.domain.model.uploadPercentFromBytes

import kotlinx.coroutines.delay

import kotlin.math.max
import kotlin.time.TimeSource

/**
 * Four elapsed-time updates per second while a step is active.
 */
private const val TICK_MS = 250L
private const val FINISH_TICK_MS = 16L

@Composable
fun rememberSmoothTranscribePercent(serverPercent: Int?, audioSeconds: Double): Int? {
    // Keyed on audioSeconds, so the same lambda is kept across recompositions until the audio
    // length changes.
    val estimate: (Int, Int, Long) -> Int =
        remember(audioSeconds) {
            { start, server, elapsedMs ->
                estimatedTranscribePercent(start, server, elapsedMs, expectedTranscribeMs(audioSeconds))
            }
        }
    return rememberEstimatedPercent(serverPercent, estimate)
}

@Composable
fun rememberTranscribeFinishPercent(transcribeState: StepState, shownPercent: Int?): Int? {
    val run = remember { FinishRun() }
    // Non-null only on the Active -> Done transition: the last percent shown while active.
    val finishFrom =
        remember(transcribeState) {
            // This block runs only when transcribeState changes, so previous still holds the prior
            // distinct state. Active then Done yields run.lastShown. Any other change yields null.
            val out = if (transcribeState == StepState.Done && run.previous == StepState.Active) run.lastShown else null
            run.previous = transcribeState
            out
        }
    // This runs on every composition and after finishFrom is computed. On the Done composition,
    // lastShown therefore still holds the final Active value.
    if (transcribeState == StepState.Active && shownPercent != null) run.lastShown = shownPercent

    // Keyed on finishFrom so that each finish animation starts again from 0 ms.
    var elapsedMs by remember(finishFrom) { mutableLongStateOf(0L) }
    LaunchedEffect(finishFrom) {
        if (finishFrom == null) return@LaunchedEffect
        val mark = TimeSource.Monotonic.markNow()
        while (transcribeFinishPercent(finishFrom, elapsedMs) != null) {
            delay(FINISH_TICK_MS)
            elapsedMs = mark.elapsedNow().inWholeMilliseconds
        }
    }
    return finishFrom?.let { transcribeFinishPercent(it, elapsedMs) }
}

@Composable
fun rememberSmoothNotesPercent(serverFloor: Int?, audioSeconds: Double): Int? {
    val estimate: (Int, Int, Long) -> Int =
        remember(audioSeconds) {
            { start, server, elapsedMs ->
                estimatedNotesPercent(start, server, elapsedMs, expectedNotesMs(audioSeconds))
            }
        }
    return rememberEstimatedPercent(serverFloor, estimate)
}

@Composable
fun rememberSmoothUploadPercent(active: Boolean, bytesPercent: Int?, audioSeconds: Double): Int? {
    var elapsedMs by remember { mutableLongStateOf(0L) }
    // Keyed on active, so every activation gets a fresh baseline and shown value.
    val run = remember(active) { UploadRun() }

    LaunchedEffect(active) {
        if (!active) {
            elapsedMs = 0L
            return@LaunchedEffect
        }
        // The elapsedMs state is not keyed on active, so it is zeroed here at each activation.
        elapsedMs = 0L
        val mark = TimeSource.Monotonic.markNow()
        while (true) {
            delay(TICK_MS)
            elapsedMs = mark.elapsedNow().inWholeMilliseconds
        }
    }

    if (!active) return null

    val time = estimatedUploadPercent(elapsedMs, expectedUploadMs(audioSeconds))
    val candidate =
        if (bytesPercent == null) {
            time
        } else {
            // The baseline is captured once, at the first composition with byte progress. If the
            // time estimate is 12 at that point, base stays 12 for the rest of the run.
            val base = run.baseline ?: time.also { run.baseline = it }
            uploadPercentFromBytes(base, bytesPercent)
        }
    // Keeps the percent from going backward. If shown is 30 and candidate is 25, the result stays
    // 30.
    run.shown = max(run.shown, candidate)
    return run.shown
}

@Composable
private fun rememberEstimatedPercent(
    serverPercent: Int?,
    estimate: (start: Int, server: Int, elapsedMs: Long) -> Int,
): Int? {
    // Only null versus non-null restarts the effect. A changing server value alone does not.
    val active = serverPercent != null
    val latestServer by rememberUpdatedState(serverPercent)
    var startPercent by remember { mutableStateOf<Int?>(null) }
    var elapsedMs by remember { mutableLongStateOf(0L) }

    LaunchedEffect(active) {
        if (!active) {
            startPercent = null
            return@LaunchedEffect
        }
        val mark = TimeSource.Monotonic.markNow()
        elapsedMs = 0L
        // Anchors on the server percent current at launch. Later values go to estimate as its
        // second argument.
        startPercent = latestServer
        while (true) {
            delay(TICK_MS)
            elapsedMs = mark.elapsedNow().inWholeMilliseconds
        }
    }

    val server = serverPercent ?: return null
    // startPercent stays null until the effect sets it, so the raw server percent is shown until
    // then.
    startPercent?.let { return estimate(it, server, elapsedMs) }
    return server
}
