/*
 * Shows a speech dictation sheet on demand and hands the final transcript back to the caller.
 * rememberDictationLauncher keeps at most one DictationController in composition state. While that
 * state is non-null, the sheet is composed, collects the controller's state and renders it through
 * DictationContent. The controller's completion callback clears the state, which removes the
 * sheet, and forwards any non-null transcript. MicPulse scales a halo with the input level, and a
 * private extension maps each failure kind to a message resource.
 */
package com.peldedex.zentetro.presentation.ui.component.dictation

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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.platform.speech.DictationController
import com.peldedex.zentetro.platform.speech.DictationEngine
import com.peldedex.zentetro.platform.speech.DictationFailure
import com.peldedex.zentetro.platform.speech.DictationState
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.AppSheet
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.dictation_cancel
import zentetro.composeapp.generated.resources.dictation_done
import zentetro.composeapp.generated.resources.dictation_listening
import zentetro.composeapp.generated.resources.dictation_no_speech
import zentetro.composeapp.generated.resources.dictation_permission_denied
import zentetro.composeapp.generated.resources.dictation_unavailable

import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource

/**
 * Dictation launcher: returns an action that starts a dictation session with [engine] in a sheet
 * titled [title], or null when [engine] is null. [onResult] receives the final transcript.
 */
@Composable
fun rememberDictationLauncher(
    engine: DictationEngine?,
    title: String,
    onResult: (String) -> Unit,
): (() -> Unit)? {
    // rememberUpdatedState lets the remembered launch action call the onResult from the latest
    // recomposition, not the one captured when the action was first created.
    val latestOnResult = rememberUpdatedState(onResult)
    val scope = rememberCoroutineScope()
    // Non-null exactly while a session is open: it both blocks new launches and decides whether
    // the sheet is composed.
    var controller by remember { mutableStateOf<DictationController?>(null) }
    // Read during composition, so a locale change yields a new tag and, through the remember keys
    // below, a new launch action.
    val languageTag = Locale.current.toLanguageTag()

    controller?.let { running ->
        DictationSheet(
            controller = running,
            title = title,
        )
    }

    return engine?.let {
        // Keyed on engine and language tag, so callers get the same action instance across
        // recompositions unless either of them changes.
        remember(it, languageTag) {
            {
                // Taps while a session is open are ignored, so a second controller is never
                // stacked on the first.
                if (controller == null) {
                    // The callback clears the controller before delivering the transcript, so the
                    // sheet closes; a null transcript reaches no caller at all.
                    val next = DictationController(it, scope, { transcript ->
                        controller = null
                        transcript?.let { latestOnResult.value(it) }
                    })
                    controller = next
                    next.start(languageTag)
                }
            }
        }
    }
}

@Composable
private fun DictationSheet(
    controller: DictationController,
    title: String,
) {
    // collectAsState recomposes the sheet each time the controller publishes a new DictationState.
    val state by controller.state.collectAsState()
    // Dismissing the sheet goes through cancel, the same path as the Cancel button.
    AppSheet(onDismissRequest = controller::cancel) {
        DictationContent(
            state = state,
            title = title,
            onCancel = controller::cancel,
            onDone = controller::done,
        )
    }
}

@Composable
internal fun DictationContent(
    state: DictationState,
    title: String,
    onCancel: () -> Unit,
    onDone: () -> Unit,
) {
    val failure = state.failure
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = title,
            style = MaterialTheme.typography.titleMedium.copy(
                fontWeight = FontWeight.SemiBold,
            ),
            color = MaterialTheme.colorScheme.onSurface,
        )
        Spacer(modifier = Modifier.height(28.dp))

        // The pulse is live only while listening normally; a failure or the finishing phase
        // switches it to the idle, uncoloured look.
        MicPulse(
            level = state.level,
            active = failure == null && !state.finishing,
        )
        Spacer(modifier = Modifier.height(24.dp))

        // Failure and listening messages share the one muted placeholder line.
        val line = if (failure != null) {
            // The failure kind is turned into a string resource by the message extension at the
            // end of this file.
            stringResource(failure.message())
        } else if (state.text.isBlank()) {
            stringResource(Res.string.dictation_listening)
        } else {
            state.text
        }
        // Muted colour marks a placeholder (failure or listening prompt) rather than recognised
        // text; whitespace-only text counts as no text.
        val lineMuted = failure != null || state.text.isBlank()
        // minLines = 2 keeps this line's height steady when it switches between a short prompt and
        // a transcript, so the buttons below do not jump.
        Text(
            text = line,
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
            minLines = 2,
            style = MaterialTheme.typography.bodyLarge,
            color = if (lineMuted) {
                MaterialTheme.colorScheme.onSurfaceVariant
            } else {
                MaterialTheme.colorScheme.onSurface
            },
        )
        Spacer(modifier = Modifier.height(28.dp))

        // On failure only a full-width Cancel is offered, since there is no transcript session
        // left to finish.
        if (failure != null) {
            Button(onClick = onCancel, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(Res.string.dictation_cancel))
            }
        } else {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                TextButton(onClick = onCancel, modifier = Modifier.weight(1f)) {
                    Text(stringResource(Res.string.dictation_cancel))
                }
                // Disabled while finishing, so done cannot be triggered again once the session is
                // wrapping up.
                Button(
                    onClick = onDone,
                    enabled = !state.finishing,
                    modifier = Modifier.weight(1f),
                ) {
                    Text(stringResource(Res.string.dictation_done))
                }
            }
        }
        Spacer(modifier = Modifier.height(8.dp))
    }
}

@Composable
private fun MicPulse(level: Float, active: Boolean) {
    // Target scale is 1 plus the level clamped to 0..1 times 0.6: level 0.5 gives 1.3, level 2
    // caps at 1.6, inactive returns to 1. The 120 ms tween smooths jumps between level samples.
    val scale by animateFloatAsState(
        targetValue = if (active) 1f + level.coerceIn(0f, 1f) * 0.6f else 1f,
        animationSpec = tween(durationMillis = 120),
        label = "micPulse",
    )
    val primary = MaterialTheme.colorScheme.primary
    // The fixed 112 dp box reserves layout space; graphicsLayer scaling does not change layout
    // size, so the halo growing never shifts the text below.
    Box(
        modifier = Modifier.size(112.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Halo ring: scaled in graphicsLayer, then clipped to a circle, with lower alpha when
        // inactive so it fades behind the disc.
        Box(
            modifier = Modifier
                .size(72.dp)
                .graphicsLayer {
                    scaleX = scale
                    scaleY = scale
                }
                .clip(CircleShape)
                .background(primary.copy(alpha = if (active) 0.18f else 0.08f)),
        )
        // The 64 dp disc is not scaled, so at scale 1 a 4 dp band of the 72 dp halo shows around
        // it and widens with the level.
        Box(
            modifier = Modifier
                .size(64.dp)
                .clip(CircleShape)
                .background(
                    if (active) primary else MaterialTheme.colorScheme.surfaceVariant,
                ),
            contentAlignment = Alignment.Center,
        ) {
            // contentDescription is null; the mic icon itself carries no spoken label here.
            PlatformIcon(
                icon = AppIcons.mic,
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                tint = if (active) {
                    MaterialTheme.colorScheme.onPrimary
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                },
            )
        }
    }
}

/**
 * Other shares the unavailable message. This when has no else branch, so any new failure kind must
 * get its own mapping here.
 */
private fun DictationFailure.message(): StringResource = when (this) {
    DictationFailure.PermissionDenied -> Res.string.dictation_permission_denied
    DictationFailure.NoSpeech -> Res.string.dictation_no_speech
    DictationFailure.Unavailable -> Res.string.dictation_unavailable
    DictationFailure.Other -> Res.string.dictation_unavailable
}
