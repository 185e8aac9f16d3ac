package com.peldedex.zentetro.presentation.ui.features.record.component.sheet

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.platform.replay.replayMask
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon
import com.peldedex.zentetro.presentation.ui.features.record.notes.MeetingChipsUi
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import org.jetbrains.compose.resources.stringResource
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.add_to_folder
import zentetro.composeapp.generated.resources.notes_chip_remove_event

/**
 * Chips under the sheet's title: the matched meeting (its subject, or its start time, with a way
 * to unlink it) and its first attendee "+N", then, when [targetFolder] is on, the folder the note
 * will be filed into ([onPickFolder] changes it). [chips] is null when no meeting matched.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun MeetingChipsRow(
    chips: MeetingChipsUi?,
    onUnlink: () -> Unit,
    modifier: Modifier = Modifier,
    targetFolder: Boolean = false,
    targetFolderName: String? = null,
    onPickFolder: () -> Unit = {},
) {
    // FlowRow wraps chips onto a new line when the width runs out, so a long subject never pushes
    // the folder chip off screen.
    FlowRow(modifier = modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        if (chips != null) {
            // This is the meeting's start in the device's current time zone. LocalTime prints
            // "HH:MM" or "HH:MM:SS…", so taking 5 characters keeps hours and minutes in both
            // cases, e.g. 09:30:15 gives "09:30".
            val start = chips.startAt.toLocalDateTime(TimeZone.currentSystemDefault()).time.toString().take(5)
            // Tapping the chip itself does nothing; only the small close icon unlinks the meeting.
            AssistChip(
                onClick = {},
                label = { Text(chips.subject ?: start, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.replayMask()) },
                leadingIcon = { PlatformIcon(AppIcons.calendarToday, contentDescription = null, size = 16.dp) },
                trailingIcon = {
                    PlatformIcon(
                        AppIcons.close,
                        stringResource(Res.string.notes_chip_remove_event),
                        modifier = Modifier.size(16.dp).clickable(onClick = onUnlink),
                    )
                },
            )
            // With no attendee name there is no second chip. "+N" is added only for a positive
            // count, e.g. 2 extra gives "name +2", and 0 gives just the name.
            chips.attendeeName?.let { name ->
                AssistChip(
                    onClick = {},
                    label = { Text(if (chips.extraAttendees > 0) "$name +${chips.extraAttendees}" else name, modifier = Modifier.replayMask()) },
                    leadingIcon = { PlatformIcon(AppIcons.people, contentDescription = null, size = 16.dp) },
                )
            }
        }
        // The folder chip does not depend on a matched meeting, so it also shows when chips is
        // null. Without a folder name it reads add_to_folder.
        if (targetFolder) {
            AssistChip(
                onClick = onPickFolder,
                label = { Text(targetFolderName ?: stringResource(Res.string.add_to_folder), maxLines = 1, overflow = TextOverflow.Ellipsis) },
                leadingIcon = { PlatformIcon(AppIcons.folderOutlined, contentDescription = null, size = 16.dp) },
            )
        }
    }
}

/** The consent reminder shown for the first seconds of a recording, across the sheet's width. */
@Composable
fun ConsentSlab() {
    ConsentCard(Modifier.fillMaxWidth())
}
