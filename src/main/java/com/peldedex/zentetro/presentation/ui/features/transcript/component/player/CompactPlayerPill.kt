/*
 * Draws two compact glass controls for recording playback that forward taps to the transcript
 * screen as events. The pill reads the shared progress state on each recomposition and derives a
 * 0–1 played fraction for a two-layer ring drawn around its play/pause glyph. Two nested click
 * targets split the pill's taps: the small ring button toggles playback, and a tap anywhere else
 * on the pill calls the restore callback. The round button sends a single unhide-and-play event
 * and keeps no state of its own.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript.component.player

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.platform.rememberHapticFeedback
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon
import com.peldedex.zentetro.presentation.ui.features.transcript.TranscriptContract.Event
import com.peldedex.zentetro.presentation.ui.features.transcript.component.PlayerProgress
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.note_player_expand
import zentetro.composeapp.generated.resources.note_player_play_recording
import zentetro.composeapp.generated.resources.player_pause
import zentetro.composeapp.generated.resources.player_play
import org.jetbrains.compose.resources.stringResource

/**
 * The hidden-state player: a single 44dp **glass pill**. From left to
 * right:
 *
 *  - a 30dp play/pause button, wrapped by a thin **ring**: a faint full
 *    track plus a bright arc from 12 o'clock showing the playback
 *    fraction; the play/pause glyph sits in its centre;
 *  - the position label, with a fixed-width counter so 9:59 → 10:00
 *    never jumps.
 *
 * Tapping the surface (hit target = the whole pill) calls [onRestore].
 *
 * Stateful: reads [progress] itself.
 */
@Composable
fun CompactPlayerPill(
    progress: State<PlayerProgress>,
    onEvent: (Event) -> Unit,
    onRestore: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Reading the State's value here subscribes this composable, so every progress update
    // recomposes the ring, the glyph and the label together.
    val p = progress.value
    val haptic = rememberHapticFeedback()
    // Theme colours are read out here because the Canvas draw lambda is not a composable scope and
    // cannot read MaterialTheme.
    val trackColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.18f)
    val ringColor = MaterialTheme.colorScheme.primary
    // The fraction is clamped to 0–1, so a position past the end still draws a full ring. For
    // example, position 30 of duration 120 gives 0.25, which becomes a 90° sweep.
    val fraction = if (p.duration > 0) {
        (p.currentPosition.toFloat() / p.duration).coerceIn(0f, 1f)
    } else {
        // A zero or negative duration draws an empty ring and avoids dividing by zero.
        0f
    }
    // The spoken label follows the action a tap will perform: "pause" while playing, "play"
    // otherwise.
    val playDesc = stringResource(if (p.isPlaying) Res.string.player_pause else Res.string.player_play)
    val restoreDesc = stringResource(Res.string.note_player_expand)

    val pillShape = RoundedCornerShape(22.dp)
    // The outer clickable has no indication, so a tap shows no ripple. It exposes an onClickLabel
    // so accessibility services can announce the expand action.
    GlassSurface(
        shape = pillShape,
        modifier = modifier
            .height(44.dp)
            // The whole pill is the hit target back into the floating
            // player.
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClickLabel = restoreDesc,
                role = Role.Button,
                onClick = onRestore,
            ),
    ) {
        Row(
            modifier = Modifier
                .height(44.dp)
                .padding(
                    start = 7.dp,
                    end = 14.dp,
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Taps inside this 30dp box are handled by its own clickable rather than by the pill's
            // restore click. It fires a haptic tick before sending the toggle event.
            Box(
                modifier = Modifier
                    .size(30.dp)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        role = Role.Button,
                        onClick = {
                            haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                            onEvent(Event.TogglePlayPause)
                        },
                    )
                    .semantics {
                        // The box carries the button's only description, because the glyph inside
                        // it passes a null contentDescription.
                        contentDescription = playDesc
                        role = Role.Button
                    },
                contentAlignment = Alignment.Center,
            ) {
                // Progress ring around the play/pause glyph.
                Canvas(modifier = Modifier.size(30.dp)) {
                    // A stroke is centred on its path, so the arc is inset by half the stroke
                    // width to keep it inside the canvas. With a 2.5dp stroke, the inset is 1.25dp
                    // and the arc box is 27.5dp on a 30dp canvas.
                    val stroke = 2.5.dp.toPx()
                    val inset = stroke / 2f
                    val arcSize = Size(size.width - stroke, size.height - stroke)
                    // The faint full track.
                    drawArc(
                        color = trackColor,
                        startAngle = 0f,
                        sweepAngle = 360f,
                        useCenter = false,
                        topLeft = Offset(inset, inset),
                        size = arcSize,
                        style = Stroke(width = stroke),
                    )
                    // Bright arc clockwise from 12 o'clock — the
                    // played fraction.
                    if (fraction > 0f) {
                        // Angle −90° is 12 o'clock, and a positive sweep runs clockwise. This arc
                        // is drawn only when the fraction is above zero, so at the start only the
                        // faint track shows. Its round caps soften both ends of the arc.
                        drawArc(
                            color = ringColor,
                            startAngle = -90f,
                            sweepAngle = 360f * fraction,
                            useCenter = false,
                            topLeft = Offset(inset, inset),
                            size = arcSize,
                            style = Stroke(width = stroke, cap = StrokeCap.Round),
                        )
                    }
                }
                // The glyph shows the action a tap will take, not the current state: pause while
                // playing, play while stopped.
                PlatformIcon(
                    icon = if (p.isPlaying) AppIcons.pauseFill else AppIcons.playFill,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.onSurface,
                    size = 15.dp,
                )
            }
            // Position label, with a fixed-width counter so 9:59 → 10:00
            // never jumps the label.
            Text(
                text = formatPlaybackTime(p.pillPosition),
                modifier = Modifier.padding(start = 6.dp),
                style = MaterialTheme.typography.bodyMedium.copy(fontFeatureSettings = "tnum"),
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 1,
            )
        }
    }

}

/**
 * A round glass play button; one tap sends [Event.UnhideAndPlay].
 */
@Composable
fun HiddenPlayButton(
    onEvent: (Event) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The description is resolved outside the semantics block because stringResource is
    // composable.
    val desc = stringResource(Res.string.note_player_play_recording)
    GlassSurface(
        shape = CircleShape,
        modifier = modifier
            .size(44.dp)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                role = Role.Button,
                onClick = { onEvent(Event.UnhideAndPlay) },
            )
            .semantics {
                contentDescription = desc
                role = Role.Button
            },
    ) {
        // The colour is read here, outside the Canvas, for the same reason as in the pill: the
        // draw lambda cannot read MaterialTheme.
        val ringColor = MaterialTheme.colorScheme.primary
        Canvas(modifier = Modifier.fillMaxSize()) {
            // A radius of (minDimension − stroke)/2 keeps the whole stroke inside the bounds. On
            // the 44dp button with a 1.5dp stroke, the radius is 21.25dp, so the outer edge lands
            // at 22dp.
            val stroke = 1.5.dp.toPx()
            drawCircle(
                color = ringColor,
                radius = (size.minDimension - stroke) / 2f,
                style = Stroke(width = stroke),
            )
        }
        // The icon's null description leaves the button's semantics as its only spoken label.
        PlatformIcon(
            icon = AppIcons.playFill,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurface,
            size = 20.dp,
        )
    }
}
