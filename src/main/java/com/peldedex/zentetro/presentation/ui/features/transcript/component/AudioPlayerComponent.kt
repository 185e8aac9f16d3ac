/*
 * Draws playback controls for a transcript's audio: elapsed and total time labels around a seek
 * slider, then rewind, play/pause and forward buttons. The state overload copies three fields of
 * TranscriptContract.State into a PlayerProgress and hands off to the progress overload, which
 * does all the drawing. Nothing is stored here: each touch becomes a TranscriptContract.Event sent
 * to onEvent, and the screen changes only when new progress arrives.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.platform.record.utils.convertDurationToString
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.Icon
import com.peldedex.zentetro.presentation.ui.features.transcript.TranscriptContract
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.player_pause
import zentetro.composeapp.generated.resources.player_play
import org.jetbrains.compose.resources.stringResource

@Composable
fun AudioPlayerComponent(
    state: TranscriptContract.State,
    onEvent: (TranscriptContract.Event) -> Unit,
    modifier: Modifier = Modifier
) {
    // Only isPlaying, currentPosition and duration are read, so other changes to the state do not
    // affect what this component shows.
    AudioPlayerComponent(
        PlayerProgress(state.isPlaying, state.currentPosition, state.duration),
        onEvent,
        modifier
    )
}

@Composable
fun AudioPlayerComponent(
    progress: PlayerProgress,
    onEvent: (TranscriptContract.Event) -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The position is widened to Double for convertDurationToString, the same formatter
            // the duration label uses.
            Text(
                text = convertDurationToString(progress.currentPosition.toDouble()),
                style = MaterialTheme.typography.bodySmall
            )
            // The thumb shows the progress value passed in, not the drag itself, so it moves only
            // once the SeekTo handler feeds back a new currentPosition. Each drag step sends its
            // own SeekTo with the fraction cut off, e.g. 1234.7f becomes 1234. A duration of 0
            // gives the range 0f..0f.
            Slider(
                value = progress.currentPosition.toFloat(),
                onValueChange = { onEvent(TranscriptContract.Event.SeekTo(it.toLong())) },
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 8.dp),
                valueRange = 0f..progress.duration.toFloat()
            )
            Text(
                text = convertDurationToString(progress.duration.toDouble()),
                style = MaterialTheme.typography.bodySmall
            )
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(24.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // This icon and the forward one have no contentDescription; only the middle button is
            // labelled.
            IconButton(
                onClick = { onEvent(TranscriptContract.Event.Rewind10Seconds) },
                content = { Icon(AppIcons.replay10.material, contentDescription = null) }
            )

            // Both the icon and its spoken label come from isPlaying: while playing it shows pause
            // and player_pause. TogglePlayPause carries no value, so the handler works out the new
            // state.
            IconButton(onClick = { onEvent(TranscriptContract.Event.TogglePlayPause) }) {
                Icon(
                    imageVector = if (progress.isPlaying) AppIcons.pauseCircleFilled.material
                    else AppIcons.playCircleFilled.material,
                    contentDescription = stringResource(if (progress.isPlaying) Res.string.player_pause else Res.string.player_play),
                    modifier = Modifier.size(36.dp),
                    tint = MaterialTheme.colorScheme.tertiary
                )
            }

            // Forward10Seconds carries no position; the seek amount is not set here.
            IconButton(
                onClick = { onEvent(TranscriptContract.Event.Forward10Seconds) },
                content = { Icon(AppIcons.forward10.material, contentDescription = null) }
            )
        }
    }
}
