/*
 * Renders the floating meeting widget as one horizontal bar, built from a
 * MeetingWidgetContract.State, and reports every button press through the onEvent callback.
 * MeetingWidgetContent draws the translucent rounded panel and a leading equalizer icon. It then
 * chooses a row by phase: WaitingToStartRow for WaitingToStart, and RecordingRow for both
 * Recording and Paused. The rows only emit events and never change the state themselves, so the
 * phase, time, labels and warnings change only when the owner recomposes with a new State. Two
 * previews render the waiting and recording phases in the dark theme.
 */
package com.peldedex.zentetro.presentation.ui.features.meetingwidget.component

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Stop
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.Icon
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon
import com.peldedex.zentetro.presentation.ui.component.state.createSolidCircle
import com.peldedex.zentetro.presentation.ui.features.meetingwidget.MeetingWidgetContract
import com.peldedex.zentetro.presentation.ui.theme.ZenteTroTheme
import com.peldedex.zentetro.presentation.ui.theme.recordContainerColor
import com.peldedex.zentetro.presentation.ui.theme.recordIconColor

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.meeting_detected_title
import zentetro.composeapp.generated.resources.meeting_widget_grant_permission
import zentetro.composeapp.generated.resources.meeting_widget_rec
import zentetro.composeapp.generated.resources.meeting_widget_start
import zentetro.composeapp.generated.resources.pause
import zentetro.composeapp.generated.resources.resume

import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview

/**
 * The caller's modifier is applied before fillMaxSize, so the panel stretches to whatever slot or
 * window hosts it and has no fixed size of its own.
 */
@Composable
fun MeetingWidgetContent(
    state: MeetingWidgetContract.State,
    onEvent: (MeetingWidgetContract.Event) -> Unit,
    modifier: Modifier = Modifier
) {
    // One shape is shared by the shadow, the clip, both backgrounds and the border, so all layers
    // keep the same 26 dp corners; changing it in only one place would leave corners of a layer
    // showing outside the others.
    val glassShape = RoundedCornerShape(26.dp)
    // Fades from 18% to 4% white, top to bottom, over the dark base, so the upper part of the
    // panel looks lighter.
    val glassSheen = Brush.verticalGradient(
        listOf(
            Color.White.copy(alpha = 0.18f),
            Color.White.copy(alpha = 0.04f)
        )
    )
    // With no offsets given, linearGradient runs from the top-left to the bottom-right, so the
    // border is brightest at the top-left corner.
    val glassBorder = Brush.linearGradient(
        listOf(
            Color.White.copy(alpha = 0.5f),
            Color.White.copy(alpha = 0.18f),
            Color.White.copy(alpha = 0.08f)
        )
    )

    // Modifier order matters here. The shadow comes before the clip and uses clip = false, so it
    // is drawn outside the rounded outline and not cut away. The later sheen background paints
    // over the 42% black base. Padding comes last, so it insets only the content and not the
    // painted panel.
    Box(
        modifier = modifier
            .fillMaxSize()
            .shadow(18.dp, glassShape, clip = false)
            .clip(glassShape)
            .background(Color.Black.copy(alpha = 0.42f), glassShape)
            .background(glassSheen, glassShape)
            .border(1.dp, glassBorder, glassShape)
            .padding(horizontal = 18.dp, vertical = 10.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The phase rows are RowScope extensions that emit straight into this Row, so the 12 dp
        // spacing applies between every child they add, and their weight modifiers share this
        // Row's width.
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Purely decorative: a null contentDescription keeps it out of accessibility output.
            PlatformIcon(
                icon = AppIcons.graphicEqFilled,
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                tint = Color.White.copy(alpha = 0.9f)
            )
            // Recording and Paused share one row; the Paused check is the only thing that
            // separates them there.
            when (state.phase) {
                MeetingWidgetContract.Phase.WaitingToStart -> WaitingToStartRow(
                    needsScreenRecordingPermission = state.needsScreenRecordingPermission,
                    onEvent = onEvent
                )
                MeetingWidgetContract.Phase.Recording,
                MeetingWidgetContract.Phase.Paused -> RecordingRow(
                    isPaused = state.phase == MeetingWidgetContract.Phase.Paused,
                    elapsedTime = state.elapsedTime,
                    isOverLimit = state.isOverLimit,
                    limitWarning = state.limitWarning,
                    meetingLabel = state.meetingLabel,
                    onEvent = onEvent
                )
            }
        }
    }
}

/**
 * The same needsScreenRecordingPermission flag picks both the click event and the button label, so
 * the label always matches what a click sends: true gives GrantPermissionClicked with the
 * grant-permission text, false gives StartClicked with the start text.
 */
@Composable
private fun RowScope.WaitingToStartRow(
    needsScreenRecordingPermission: Boolean,
    onEvent: (MeetingWidgetContract.Event) -> Unit
) {
    Text(
        text = stringResource(resource = Res.string.meeting_detected_title),
        color = Color.White.copy(alpha = 0.95f),
        style = MaterialTheme.typography.titleMedium
    )
    // The weighted spacer takes all leftover width, which pushes the action button and the dismiss
    // icon to the right end of the bar.
    Spacer(modifier = Modifier.weight(1f))
    Button(
        onClick = {
            val event = if (needsScreenRecordingPermission) {
                MeetingWidgetContract.Event.GrantPermissionClicked
            } else {
                MeetingWidgetContract.Event.StartClicked
            }
            onEvent(event)
        },
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = recordContainerColor,
            contentColor = recordIconColor
        )
    ) {
        Text(
            text = stringResource(
                resource = if (needsScreenRecordingPermission) {
                    Res.string.meeting_widget_grant_permission
                } else {
                    Res.string.meeting_widget_start
                }
            ),
            style = MaterialTheme.typography.labelLarge
        )
    }
    // Sends DismissClicked; this icon appears only in the waiting row.
    IconButton(
        onClick = { onEvent(MeetingWidgetContract.Event.DismissClicked) },
        colors = IconButtonDefaults.iconButtonColors(
            contentColor = Color.White.copy(alpha = 0.75f)
        )
    ) {
        Icon(
            imageVector = Icons.Rounded.Close,
            contentDescription = null
        )
    }
}

/**
 * Lays out, in order: a pulsing dot, an optional REC label, the elapsed time, one weighted middle
 * slot, pause or resume, and stop. elapsedTime is shown exactly as given, so any formatting such
 * as "12:34" is done by the caller.
 */
@Composable
private fun RowScope.RecordingRow(
    isPaused: Boolean,
    elapsedTime: String,
    isOverLimit: Boolean,
    limitWarning: String?,
    meetingLabel: String?,
    onEvent: (MeetingWidgetContract.Event) -> Unit
) {
    // Memo: 녹음/일시정지 표시 - 빨간 동그라미 아이콘 + 녹음 라벨 + 경과 시간
    // Alpha 애니메이션으로 녹화 중 상태를 시각적으로 강조 (일시정지 중에는 고정 alpha)
    val pulseAlpha = if (!isPaused) {
        // The transition is remembered only inside the non-paused branch. Pausing therefore drops
        // it from composition, and resuming starts a new one from 0.35.
        val pulse = rememberInfiniteTransition()
        // The alpha rises from 0.35 to 1 over 900 ms and then reverses, so one dim-bright-dim
        // cycle takes 1800 ms.
        val animatedAlpha by pulse.animateFloat(
            initialValue = 0.35f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(
                animation = tween(
                    durationMillis = 900,
                    easing = FastOutSlowInEasing
                ),
                repeatMode = RepeatMode.Reverse
            )
        )
        animatedAlpha
    } else {
        0.5f
    }
    // The 10 dp box centers the 8 dp circle, leaving a 1 dp margin on each side.
    Box(
        modifier = Modifier.size(10.dp),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = createSolidCircle(diameter = 8.dp),
            contentDescription = null,
            modifier = Modifier.alpha(pulseAlpha),
            tint = Color.Red
        )
    }
    // The REC label appears only when there is no meetingLabel. If meetingLabel is "Standup" and
    // limitWarning is set, neither REC nor the name is shown: the warning takes the middle slot,
    // and the name never appears.
    if (meetingLabel == null) {
        Text(
            text = stringResource(
                resource = Res.string.meeting_widget_rec
            ),
            color = Color(0xFFFF5A5A),
            style = MaterialTheme.typography.labelLarge
        )
    }
    // isOverLimit is checked on its own, separately from limitWarning, so the time can turn red
    // while no warning text is shown, or stay white while a warning is shown.
    Text(
        text = elapsedTime,
        color = if (isOverLimit) Color(0xFFFF5A5A) else Color.White.copy(alpha = 0.95f),
        style = MaterialTheme.typography.titleMedium
    )
    // Memo: 회의명 표시 영역
    // - limitWarning이 있으면 경고 메시지 표시
    // - limitWarning 없고 회의명이 있는 경우에만 회의명 표시
    // - limitWarning 없고 회의명도 없는 경우는 빈 공간만 차지
    if (limitWarning != null) {
        // The weight lets the warning take the remaining width, and one line with an ellipsis
        // keeps the bar at a single line of height.
        Text(
            text = limitWarning,
            modifier = Modifier.weight(1f),
            color = Color(0xFFFF5A5A),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.labelMedium
        )
    } else if (meetingLabel != null) {
        // The outer row fills the slot. weight(1f, fill = false) on the name lets a short name
        // take only its own width, so the close icon sits right after it. A long name shrinks and
        // ends in an ellipsis, so the icon stays visible.
        Row(
            modifier = Modifier.weight(1f),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Text(
                text = meetingLabel,
                modifier = Modifier.weight(1f, fill = false),
                color = Color.White.copy(alpha = 0.8f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.labelMedium
            )
            // Sends RemoveMeetingClicked. The button is shrunk to 24 dp with a 16 dp icon so it
            // fits beside the name text.
            IconButton(
                onClick = { onEvent(MeetingWidgetContract.Event.RemoveMeetingClicked) },
                modifier = Modifier.size(24.dp),
                colors = IconButtonDefaults.iconButtonColors(
                    contentColor = Color.White.copy(alpha = 0.6f)
                )
            ) {
                Icon(
                    imageVector = Icons.Rounded.Close,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp)
                )
            }
        }
    } else {
        // Memo: limitWarning도 없고 meetingLabel도 없을 때 Spacer로 공간만 채움
        Spacer(modifier = Modifier.weight(1f))
    }
    // isPaused drives the event, the icon and the description together. When paused, a click sends
    // ResumeClicked and shows the play icon with the resume text. When recording, it sends
    // PauseClicked and shows the pause icon with the pause text.
    IconButton(
        onClick = {
            val event = if (isPaused) {
                MeetingWidgetContract.Event.ResumeClicked
            } else {
                MeetingWidgetContract.Event.PauseClicked
            }
            onEvent(event)
        },
        colors = IconButtonDefaults.iconButtonColors(
            contentColor = Color.White.copy(alpha = 0.9f)
        )
    ) {
        Icon(
            imageVector = if (isPaused) AppIcons.playArrow.material else AppIcons.pause.material,
            contentDescription = stringResource(
                resource = if (isPaused) {
                    Res.string.resume
                } else {
                    Res.string.pause
                }
            )
        )
    }
    // 스탑 버튼: 그라데이션 테두리가 있는 둥근 사각형 배경
    val stopShape = RoundedCornerShape(12.dp)
    // The IconButton inside has the default transparent container, so this 36 dp box's base color,
    // sheen and gradient border show through as the stop button's background.
    Box(
        modifier = Modifier
            .size(36.dp)
            .clip(stopShape)
            .background(recordContainerColor, stopShape)
            .background(
                Brush.verticalGradient(
                    listOf(
                        Color.White.copy(alpha = 0.18f),
                        Color.White.copy(alpha = 0.02f)
                    )
                ),
                stopShape
            )
            .border(
                1.dp,
                Brush.linearGradient(
                    listOf(
                        Color.White.copy(alpha = 0.45f),
                        Color.White.copy(alpha = 0.1f)
                    )
                ),
                stopShape
            ),
        contentAlignment = Alignment.Center
    ) {
        // Sends StopClicked for both Recording and Paused, since this row is shared by the two
        // phases.
        IconButton(
            onClick = { onEvent(MeetingWidgetContract.Event.StopClicked) },
            colors = IconButtonDefaults.iconButtonColors(
                contentColor = recordIconColor
            )
        ) {
            Icon(
                imageVector = Icons.Rounded.Stop,
                contentDescription = null
            )
        }
    }
}

/**
 * Only phase and elapsedTime are passed, so every other State field takes the contract's default;
 * no preview covers the Paused phase.
 */
@Preview
@Composable
private fun MeetingWidgetPreviewWaiting() {
    // The widget's own colors are hard-coded white, black and red values, so the theme here mainly
    // supplies the typography and the record colors.
    ZenteTroTheme(darkTheme = true) {
        MeetingWidgetContent(
            state = MeetingWidgetContract.State(
                phase = MeetingWidgetContract.Phase.WaitingToStart,
                elapsedTime = "00:00"
            ),
            onEvent = {}
        )
    }
}

@Preview
@Composable
private fun MeetingWidgetPreviewRecording() {
    ZenteTroTheme(darkTheme = true) {
        // In the Recording phase the red dot pulses, so an animated preview shows the 0.35 to 1
        // alpha cycle.
        MeetingWidgetContent(
            state = MeetingWidgetContract.State(
                phase = MeetingWidgetContract.Phase.Recording,
                elapsedTime = "12:34"
            ),
            onEvent = {}
        )
    }
}
