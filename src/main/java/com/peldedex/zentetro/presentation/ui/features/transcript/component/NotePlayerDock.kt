/*
 * Shows the player for a playable audio note, as either an expanded panel or a mini bar, and
 * animates between them. NotePlayerDock first checks the state and may draw nothing. It then
 * builds one title that both views share and stacks two AnimatedVisibility blocks in a Column,
 * driven by state.playerDock. The progress State is passed down without reading its value here, so
 * progress changes do not recompose this function.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript.component

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.presentation.ui.features.transcript.PlayerDock
import com.peldedex.zentetro.presentation.ui.features.transcript.TranscriptContract
import com.peldedex.zentetro.presentation.ui.features.transcript.component.player.ExpandedPlayerPanel
import com.peldedex.zentetro.presentation.ui.features.transcript.component.player.MiniPlayerBar
import com.peldedex.zentetro.presentation.ui.features.transcript.isTextNote
import com.peldedex.zentetro.presentation.ui.features.transcript.noteScreenTitle

/**
 * Float spring for the fades, with damping below 1 so alpha can overshoot slightly before
 * settling.
 */
private val DockSpring = spring<Float>(dampingRatio = 0.75f, stiffness = 400f)

/**
 * Size spring with no bounce, so the dock's height grows or shrinks without overshooting.
 */
private val DockSizeSpring = spring<IntSize>(dampingRatio = Spring.DampingRatioNoBouncy, stiffness = 400f)

/** Animated player dock showing either the expanded player panel or the mini player bar for playable audio notes. */
@Composable
fun NotePlayerDock(
    state: TranscriptContract.State,
    progress: State<PlayerProgress>,
    compact: Boolean,
    onEvent: (TranscriptContract.Event) -> Unit,
    modifier: Modifier = Modifier,
) {
    // A note counts as audio when a recording or a shared note is present and it is not a text
    // note.
    val isAudio = (state.recording != null || state.sharedNote != null) && !state.isTextNote()
    // Returning early emits nothing, so the caller's modifier is not applied either.
    if (!isAudio || !state.doesRecordingFileExist || !state.allowsPlayback) return

    val title = noteScreenTitle(state)
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // When the dock switches modes, one block exits while the other enters, so both size
        // animations run at the same time.
        AnimatedVisibility(
            visible = state.playerDock == PlayerDock.Expanded,
            enter = fadeIn(animationSpec = DockSpring) + expandVertically(animationSpec = DockSizeSpring),
            exit = fadeOut(animationSpec = DockSpring) + shrinkVertically(animationSpec = DockSizeSpring),
        ) {
            ExpandedPlayerPanel(
                title = title,
                progress = progress,
                onEvent = onEvent,
                modifier = Modifier.padding(bottom = 8.dp),
            )
        }
        // Compact mode hides only the mini bar. For example, Mini with compact true leaves an
        // empty Column, but Expanded still shows.
        AnimatedVisibility(
            visible = state.playerDock == PlayerDock.Mini && !compact,
            enter = fadeIn(animationSpec = DockSpring) + expandVertically(animationSpec = DockSizeSpring),
            exit = fadeOut(animationSpec = DockSpring) + shrinkVertically(animationSpec = DockSizeSpring),
        ) {
            MiniPlayerBar(
                title = title,
                progress = progress,
                onEvent = onEvent,
                modifier = Modifier.padding(bottom = 8.dp),
            )
        }
    }
}
