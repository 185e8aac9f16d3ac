/*
 * Renders the folder list's empty-state message and supplies a Compose State holding today's local
 * date. The date state is driven by a lifecycle counter: each ON_START bumps it, which restarts
 * the producer so that a date change while the screen was stopped shows on return. The producer
 * then loops, waking at each local midnight to publish the new date.
 */
package com.peldedex.zentetro.presentation.ui.features.folders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import kotlinx.coroutines.delay
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.plus
import kotlinx.datetime.toLocalDateTime
import kotlin.time.Clock
import zentetro.composeapp.generated.resources.F1_folder_empty_body
import zentetro.composeapp.generated.resources.F1_folder_empty_title
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.empty_search_result
import org.jetbrains.compose.resources.stringResource

@Composable
internal fun FolderEmpty(
    searching: Boolean,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier =
            modifier.padding(
                start = 32.dp,
                top = 48.dp,
                end = 32.dp,
                bottom = 96.dp,
            ),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A search with no hits shows a single muted line; otherwise a headline title sits above a
        // smaller body in the muted variant color.
        if (searching) {
            Text(
                text = stringResource(Res.string.empty_search_result),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyLarge,
                textAlign = TextAlign.Center,
            )
        } else {
            Text(
                text = stringResource(Res.string.F1_folder_empty_title),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.headlineSmall,
                textAlign = TextAlign.Center,
            )
            Text(
                text = stringResource(Res.string.F1_folder_empty_body),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * The current local calendar date. The producer restarts on every ON_START and, while running,
 * re-reads the date and sleeps until the next local midnight (at least one second).
 */
@Composable
internal fun rememberToday(): State<LocalDate> {
    // The counter is used only as the produceState key, so its number matters only in that it
    // changes.
    val startTick = remember { mutableIntStateOf(0) }
    LifecycleEventEffect(Lifecycle.Event.ON_START) {
        // A new key value makes Compose cancel the running loop and start a fresh one, which
        // re-reads the date at once.
        startTick.intValue = startTick.intValue + 1
    }
    // Remembered so the first frame has a date before the producer's coroutine runs; the producer
    // overwrites it on its first pass.
    val initial = remember {
        Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
    }
    return produceState(initial, key1 = startTick.intValue) {
        while (true) {
            // The zone is re-read on each pass, so a change to the device time zone takes effect
            // at the next wake.
            val zone = TimeZone.currentSystemDefault()
            val now = Clock.System.now()
            val date = now.toLocalDateTime(zone).date
            value = date
            // Example: at 23:59:30 local time, nextMidnight is 30 seconds ahead, so the delay is
            // 30,000 ms and the next pass publishes the new date.
            val nextMidnight = date.plus(1, DateTimeUnit.DAY).atStartOfDayIn(zone)
            // If the gap is zero or negative, for example after a clock or daylight-saving shift,
            // the one-second floor stops the loop from spinning without pause.
            delay((nextMidnight - now).inWholeMilliseconds.coerceAtLeast(1_000L))
        }
    }
}
