/*
 * Renders the expanded transcript audio player: a draggable header with a grab handle and title, a
 * scrubber, elapsed and remaining time labels, and rewind, play/pause and forward buttons. Every
 * user action becomes a TranscriptContract.Event passed to onEvent. The panel keeps only two
 * pieces of transient state: the scrub position and the distance of the current drag. Collapsing
 * to the mini dock can come from a back press, a tap on the handle, a downward drag past a
 * threshold, or a fast downward fling.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript.component.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.draw.clip
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.peldedex.zentetro.platform.rememberHapticFeedback
import com.peldedex.zentetro.platform.replay.replayMask
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.features.transcript.PlayerDock
import com.peldedex.zentetro.presentation.ui.features.transcript.TranscriptContract
import com.peldedex.zentetro.presentation.ui.features.transcript.component.PlayerProgress

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.note_player_collapse
import zentetro.composeapp.generated.resources.player_forward_10
import zentetro.composeapp.generated.resources.player_pause
import zentetro.composeapp.generated.resources.player_play
import zentetro.composeapp.generated.resources.player_rewind_10

import org.jetbrains.compose.resources.stringResource

@Composable
fun ExpandedPlayerPanel(
    title: String,
    progress: State<PlayerProgress>,
    onEvent: (TranscriptContract.Event) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Reading progress.value during composition subscribes this composable to progress updates, so
    // the whole panel recomposes as playback advances.
    val playerProgress = progress.value
    val haptic = rememberHapticFeedback()
    // Converts the 24 dp collapse threshold to pixels for the current density so it can be
    // compared with drag deltas, which are in pixels; at density 3 this gives 72 px.
    val thresholdPx = with(LocalDensity.current) { 24.dp.toPx() }
    // Net drag distance for one gesture. It is reset when a drag starts and again after it stops,
    // so one gesture never carries over into the next.
    val accumulatedDrag = remember { mutableFloatStateOf(0f) }
    // Holds whatever the scrubber last passed to onScrub; while it is null the time labels fall
    // back to the playback position.
    var scrubPosition by remember { mutableStateOf<Long?>(null) }
    // While scrubbing, the time labels follow the scrub position instead of playback.
    val displayPosition = scrubPosition ?: playerProgress.currentPosition

    // Collapsing does not hide the panel itself; it asks for the dock to be switched to Mini
    // through the event channel.
    val collapse = { onEvent(TranscriptContract.Event.SetPlayerDock(PlayerDock.Mini)) }
    val collapseLabel = stringResource(Res.string.note_player_collapse)
    val tint = MaterialTheme.colorScheme.onSurface
    // Always enabled while this panel is composed, so the system back gesture is consumed here and
    // collapses the player.
    BackHandler(enabled = true) { collapse() }

    GlassSurface(
        shape = RoundedCornerShape(26.dp),
        modifier = modifier
            .padding(horizontal = 10.dp)
            .fillMaxWidth(),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, top = 0.dp, end = 20.dp, bottom = 10.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // For a vertical draggable, positive deltas point down, so the total grows as the
            // header is pulled down and shrinks if it is pushed back up.
            val dragState = rememberDraggableState { delta ->
                accumulatedDrag.floatValue += delta
            }
            // Only the handle and title take part in this drag, so vertical gestures on the
            // scrubber or buttons never collapse the panel. On release it collapses if the net
            // downward distance exceeds thresholdPx or the velocity exceeds 1500 px/s. At density
            // 1 (threshold 24 px), a slow 30 px pull collapses, while a 10 px pull at 800 px/s
            // does not. Upward flings have negative velocity, so they never pass the velocity
            // test.
            Column(
                verticalArrangement = Arrangement.Top,
                modifier = Modifier.draggable(
                    state = dragState,
                    orientation = Orientation.Vertical,
                    onDragStarted = { accumulatedDrag.floatValue = 0f },
                    onDragStopped = { velocity ->
                        if (accumulatedDrag.floatValue > thresholdPx || velocity > 1_500f) collapse()
                        accumulatedDrag.floatValue = 0f
                    },
                ),
            ) {
                // The interaction source is remembered and the indication is null, so tapping the
                // handle shows no ripple.
                val handleInteraction = remember { MutableInteractionSource() }
                // A 90×44 dp tappable area surrounds the 36×5 dp visible pill, so the small handle
                // is easy to hit. The semantics expose it to accessibility services as a button
                // labelled with collapseLabel.
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .width(90.dp)
                        .height(44.dp)
                        .clickable(
                            interactionSource = handleInteraction,
                            indication = null,
                            role = Role.Button,
                            onClick = collapse,
                        )
                        .semantics { contentDescription = collapseLabel; role = Role.Button },
                    contentAlignment = Alignment.Center,
                ) {
                    Box(
                        modifier = Modifier
                            .size(width = 36.dp, height = 5.dp)
                            .clip(RoundedCornerShape(3.dp))
                            .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f)),
                    )
                }
                // The title is kept to one line with an ellipsis, so a long title cannot grow the
                // header; replayMask is applied to it.
                Text(
                    text = title,
                    color = tint,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier
                        .fillMaxWidth()
                        .replayMask(),
                )
            }
            // The scrubber always receives the live playback position, not displayPosition.
            // Positions reported through onScrub only drive the time labels below, while onSeek
            // emits a SeekTo event.
            AppleScrubber(
                position = playerProgress.currentPosition,
                duration = playerProgress.duration,
                onSeek = { onEvent(TranscriptContract.Event.SeekTo(it)) },
                onScrub = { scrubPosition = it },
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // The "tnum" feature selects tabular figures, which gives every digit the same
                // width, so the labels don't shift sideways as the time changes.
                val timeStyle = MaterialTheme.typography.bodySmall.copy(
                    fontSize = 11.5.sp,
                    fontFeatureSettings = "tnum",
                )
                Text(
                    text = formatPlaybackTime(displayPosition),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = timeStyle,
                )
                // Remaining time is derived from displayPosition, just like the elapsed label, so
                // both labels move together while scrubbing.
                Text(
                    text = formatRemaining(
                        position = displayPosition,
                        duration = playerProgress.duration,
                    ),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = timeStyle,
                )
            }
            // The three buttons are centred as a group with 40 dp between them. Each one fires a
            // TextHandleMove haptic before dispatching its event.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 2.dp),
                horizontalArrangement = Arrangement.spacedBy(40.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                val rewindDescription = stringResource(Res.string.player_rewind_10)
                // The skip buttons use 27 dp icons and play/pause uses 38 dp, but all three share
                // the same 46 dp button size and touch target, which keeps the row evenly spaced.
                PlayerIconButton(
                    icon = AppIcons.goBackward10,
                    contentDescription = rewindDescription,
                    onClick = {
                        haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                        onEvent(TranscriptContract.Event.Rewind10Seconds)
                    },
                    tint = tint,
                    iconSize = 27.dp,
                    buttonSize = 46.dp,
                    touchTarget = 46.dp,
                )
                // The icon and the spoken description both follow isPlaying, so the button always
                // shows the action a tap will trigger: pause while playing, play otherwise.
                val playIcon =
                    if (playerProgress.isPlaying) AppIcons.pauseFill else AppIcons.playFill
                val playDescription = stringResource(
                    if (playerProgress.isPlaying) Res.string.player_pause else Res.string.player_play,
                )
                PlayerIconButton(
                    icon = playIcon,
                    contentDescription = playDescription,
                    onClick = {
                        haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                        onEvent(TranscriptContract.Event.TogglePlayPause)
                    },
                    tint = tint,
                    iconSize = 38.dp,
                    buttonSize = 46.dp,
                    touchTarget = 46.dp,
                )
                val forwardDescription = stringResource(Res.string.player_forward_10)
                // Mirrors the rewind button, but emits Forward10Seconds.
                PlayerIconButton(
                    icon = AppIcons.goForward10,
                    contentDescription = forwardDescription,
                    onClick = {
                        haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                        onEvent(TranscriptContract.Event.Forward10Seconds)
                    },
                    tint = tint,
                    iconSize = 27.dp,
                    buttonSize = 46.dp,
                    touchTarget = 46.dp,
                )
            }
        }
    }
}
