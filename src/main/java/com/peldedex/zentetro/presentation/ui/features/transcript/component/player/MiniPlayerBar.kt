/*
 * Renders a compact 56dp playback bar for a transcript screen, showing the title, elapsed and
 * total time, play/pause and skip-forward buttons, and a thin progress track along its bottom
 * edge. Every user intent leaves the bar as a TranscriptContract.Event sent to onEvent. A tap or
 * the expand accessibility action asks for the expanded dock, and the hide accessibility action
 * asks for the hidden one. Vertical drags move the bar with the finger, and the drag-stop handler
 * is built with the pixel threshold and both actions. A long press opens an AppMenu that wraps the
 * bar, shown in the iOS action-sheet style, with the same expand and hide choices.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript.component.player

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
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
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.platform.rememberHapticFeedback
import com.peldedex.zentetro.platform.replay.replayMask
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.AppMenu
import com.peldedex.zentetro.presentation.ui.component.platform.IosMenuStyle
import com.peldedex.zentetro.presentation.ui.component.platform.MenuAction
import com.peldedex.zentetro.presentation.ui.component.platform.MenuSection
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon
import com.peldedex.zentetro.presentation.ui.features.transcript.PlayerDock
import com.peldedex.zentetro.presentation.ui.features.transcript.TranscriptContract
import com.peldedex.zentetro.presentation.ui.features.transcript.component.PlayerProgress
import kotlin.math.roundToInt
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.note_player_expand
import zentetro.composeapp.generated.resources.note_player_hide
import zentetro.composeapp.generated.resources.player_forward_10
import zentetro.composeapp.generated.resources.player_pause
import zentetro.composeapp.generated.resources.player_play
import org.jetbrains.compose.resources.stringResource

/**
 * Reads progress.value during composition, so each progress update recomposes the whole bar.
 * showMenu and the two drag floats are remembered state that survives those recompositions.
 */
@Composable
fun MiniPlayerBar(
    title: String,
    progress: State<PlayerProgress>,
    onEvent: (TranscriptContract.Event) -> Unit,
    modifier: Modifier = Modifier
) {
    val playback = progress.value
    val haptic = rememberHapticFeedback()
    val density = LocalDensity.current
    // Converts the threshold to pixels so it can be compared with raw drag deltas. For example,
    // 28dp at density 2.5 gives 70px.
    val swipeThresholdPx = with(density) { 28.dp.toPx() }
    var showMenu by remember { mutableStateOf(false) }
    // Keeps the state object itself, not only its delegated value, so the drag handlers below
    // receive the same instances that the delta lambda updates.
    val dragPxState = remember { mutableFloatStateOf(0f) }
    var dragPx by dragPxState
    val totalDragState = remember { mutableFloatStateOf(0f) }
    var totalDrag by totalDragState

    val expandLabel = stringResource(Res.string.note_player_expand)
    val hideLabel = stringResource(Res.string.note_player_hide)
    // Chosen from isPlaying, like the icon below, so the spoken label matches the icon on screen.
    val playPauseLabel = stringResource(if (playback.isPlaying) Res.string.player_pause else Res.string.player_play)
    val forward10Label = stringResource(Res.string.player_forward_10)
    val current = formatPlaybackTime(playback.currentPosition)
    val total = formatPlaybackTime(playback.duration)
    // Joins the title, both formatted times and the expand label into one phrase, because the
    // whole bar is announced as a single button.
    val accessibleLabel = "$title, $current / $total. $expandLabel"

    // Keying remember on onEvent keeps the same lambda instance while onEvent is unchanged. The
    // onDragStopped handler, which is keyed on these actions, is therefore not rebuilt on every
    // progress tick.
    val expandAction = remember(onEvent) {
        { onEvent(TranscriptContract.Event.SetPlayerDock(PlayerDock.Expanded)) }
    }
    val hideAction = remember(onEvent) {
        { onEvent(TranscriptContract.Event.SetPlayerDock(PlayerDock.Hidden)) }
    }

    // The menu wraps the bar as its content, so the caller's modifier and the 12dp side padding go
    // here rather than on the surface. Dismissing the menu resets showMenu.
    AppMenu(
        expanded = showMenu,
        onDismiss = { showMenu = false },
        sections = listOf(
            MenuSection(
                actions = listOf(
                    MenuAction("note_player_menu_expand", expandLabel, onClick = { expandAction() }),
                    MenuAction("note_player_menu_hide", hideLabel, onClick = { hideAction() })
                )
            )
        ),
        modifier = modifier.padding(horizontal = 12.dp),
        iosStyle = IosMenuStyle.ActionSheet
    ) {
        val shape = RoundedCornerShape(28.dp)
        GlassSurface(
            shape = shape,
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .offset {
                    // The bar follows the finger at 60% of the drag distance.
                    IntOffset(0, (dragPx * 0.60f).roundToInt())
                }
                .draggable(
                    state = rememberDraggableState { delta ->
                        dragPx += delta
                        // Both floats get the same delta. dragPx drives the visual offset, while
                        // totalDragState is what the drag-start handler receives.
                        totalDrag += delta
                    },
                    orientation = Orientation.Vertical,
                    onDragStarted = remember { MiniPlayerBarMiniPlayerBarClosure4x3x1(totalDragState) },
                    onDragStopped = remember(swipeThresholdPx, expandAction, hideAction) {
                        // Rebuilt only when the threshold or either action changes. It receives
                        // the threshold, both actions and both shared drag states as arguments.
                        MiniPlayerBarMiniPlayerBarClosure4x4x1(
                            swipeThresholdPx,
                            expandAction,
                            hideAction,
                            totalDragState,
                            dragPxState
                        )
                    }
                )
                .combinedClickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = { expandAction() },
                    onLongClick = {
                        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        showMenu = true
                    }
                )
                .semantics {
                    // Replaces the merged child text, so a screen reader hears only the single
                    // combined label.
                    contentDescription = accessibleLabel
                    role = Role.Button
                    // These actions mirror the long-press menu for accessibility users.
                    customActions = listOf(
                        CustomAccessibilityAction(expandLabel) {
                            expandAction()
                            // Returning true reports the action as handled.
                            true
                        },
                        CustomAccessibilityAction(hideLabel) {
                            hideAction()
                            true
                        }
                    )
                }
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .padding(start = 10.dp, end = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // clearAndSetSemantics removes this decorative icon tile from the accessibility
                // tree. The icon also has no description.
                Box(
                    modifier = Modifier
                        .size(34.dp)
                        .clip(RoundedCornerShape(9.dp))
                        .background(MaterialTheme.colorScheme.tertiaryContainer)
                        .clearAndSetSemantics { },
                    contentAlignment = Alignment.Center
                ) {
                    PlatformIcon(
                        icon = AppIcons.micFilled,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.onTertiaryContainer,
                        size = 18.dp,
                    )
                }

                // weight(1f) takes the width left after the icon tile and both buttons. Long
                // titles therefore ellipsize instead of pushing the buttons out of the bar.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 10.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = title,
                        style = MaterialTheme.typography.titleSmall,
                        color = MaterialTheme.colorScheme.onSurface,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.replayMask(),
                        fontWeight = FontWeight.SemiBold
                    )
                    // "tnum" selects tabular figures, so the digits keep equal widths and the text
                    // does not shift sideways as the time ticks.
                    Text(
                        text = "$current / $total",
                        style = MaterialTheme.typography.bodySmall.copy(fontFeatureSettings = "tnum"),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                    )
                }

                // The bar does not flip isPlaying itself. The icon and label change only when a
                // new PlayerProgress arrives after the event is handled.
                PlayerIconButton(
                    icon = if (playback.isPlaying) AppIcons.pauseFill else AppIcons.playFill,
                    contentDescription = playPauseLabel,
                    onClick = {
                        haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                        onEvent(TranscriptContract.Event.TogglePlayPause)
                    }
                )
                // Sends the same light haptic as play/pause; the actual seek is left to whoever
                // handles Forward10Seconds.
                PlayerIconButton(
                    icon = AppIcons.goForward10,
                    contentDescription = forward10Label,
                    onClick = {
                        haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                        onEvent(TranscriptContract.Event.Forward10Seconds)
                    }
                )
            }

            // Ультра-тонкий индикатор прогресса у самого дна GlassSurface.
            val progressTrackHeight = 2.5f.dp
            // The duration check avoids a division by zero, and coerceIn caps positions past the
            // end. For example, 30000 of 120000 gives 0.25, 130000 of 120000 gives 1, and a
            // duration of 0 gives 0.
            val progressFraction = if (playback.duration > 0) {
                (playback.currentPosition.toFloat() / playback.duration).coerceIn(0f, 1f)
            } else 0f

            // Aligned to the bottom start of the surface content, so it overlays the row. The
            // padding comes before fillMaxWidth, so the track is inset 16dp on each side and sits
            // 5dp above the bottom edge.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(start = 16.dp, end = 16.dp, bottom = 5.dp)
                    .fillMaxWidth()
                    .height(progressTrackHeight)
                    .clip(RoundedCornerShape(2.dp))
                    .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.14f))
                    .clearAndSetSemantics {} // декор
            ) {
                // Fills that fraction of the track's width. A value of 0.25 colours the left
                // quarter with the primary colour over the faint 14% onSurface track.
                Box(
                    modifier = Modifier
                        .fillMaxWidth(progressFraction)
                        .height(progressTrackHeight)
                        .background(MaterialTheme.colorScheme.primary)
                )
            }
        }
    }
}
