/*
 * Renders a bottom sheet of actions for one recording: a header with its name and formatted date,
 * then a column of tappable rows. Each row calls the caller's action callback and then onDismiss,
 * so any choice closes the sheet. Which rows appear depends on the recording: re-transcribe and
 * delete-audio-only are hidden for text notes, and delete-audio-only is also hidden once the audio
 * is marked deleted. RecordingOption draws every row with one tint shared by its icon, its label
 * and a faded trailing chevron.
 */
package com.peldedex.zentetro.presentation.ui.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.analytics.TrackScreenViewEvent
import com.peldedex.zentetro.domain.model.NoteType
import com.peldedex.zentetro.platform.model.AppPlatform
import com.peldedex.zentetro.platform.platform
import com.peldedex.zentetro.platform.replay.replayMask
import com.peldedex.zentetro.presentation.overlay.BlockOverlays
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.AppSheet
import com.peldedex.zentetro.presentation.ui.component.platform.Icon
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon
import com.peldedex.zentetro.presentation.ui.theme.icons.cupertino.CupertinoIcons
import com.peldedex.zentetro.presentation.ui.theme.icons.cupertino.outlined.trash
import com.peldedex.zentetro.presentation.utils.toRecordingItemUserFriendlyFormat

import database.Recording

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.create_link
import zentetro.composeapp.generated.resources.delete
import zentetro.composeapp.generated.resources.delete_audio_only
import zentetro.composeapp.generated.resources.label_note
import zentetro.composeapp.generated.resources.re_transcribe
import zentetro.composeapp.generated.resources.rename
import zentetro.composeapp.generated.resources.share_as

import org.jetbrains.compose.resources.stringResource

/**
 * onCreateLink and onDeleteAudioOnly default to no-ops, so callers may omit them and those rows
 * will still close the sheet when tapped.
 */
@Composable
fun RecordingOptionsBottomSheet(
    sheetState: SheetState,
    recording: Recording,
    userIsSubscribed: Boolean,
    onRename: () -> Unit,
    onShareAs: () -> Unit,
    onReTranscribe: () -> Unit,
    onLabelNote: () -> Unit,
    onCreateLink: () -> Unit = {},
    onDeleteAudioOnly: () -> Unit = {},
    onDelete: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Android gets the Share glyph and every other platform gets the IosShare glyph, matching each
    // platform's usual share icon.
    val shareIconRes = if (platform.os == AppPlatform.ANDROID) AppIcons.Share.material else AppIcons.IosShare.material

    // onDismiss serves both as the sheet's own dismiss request and as the last step of every row,
    // so closing by gesture and closing after an action go through the same callback.
    AppSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
    ) {
        BlockOverlays("recording_options_sheet")

        Column(
            Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 28.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = recording.displayName,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.onSurface,
                modifier = Modifier.padding(start = 4.dp, bottom = 8.dp).replayMask(),
            )

            Row(
                modifier = Modifier.padding(start = 4.dp, bottom = 20.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                PlatformIcon(
                    icon = AppIcons.AccessTime,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // The timestamp is formatted with the same helper used for recording list items,
                // so the header date matches the list.
                Text(
                    text = recording.dateTime.toRecordingItemUserFriendlyFormat(),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }

            // The action runs before onDismiss, so the caller handles the choice while the sheet
            // is still shown and only then is asked to close it.
            RecordingOption(
                icon = AppIcons.EditOutlined.material,
                text = stringResource(Res.string.rename),
                onClick = { onRename(); onDismiss() },
            )

            RecordingOption(
                icon = AppIcons.LinkOutlined.material,
                text = stringResource(Res.string.create_link),
                onClick = { onCreateLink(); onDismiss() },
            )

            RecordingOption(
                icon = shareIconRes,
                text = stringResource(Res.string.share_as),
                onClick = { onShareAs(); onDismiss() },
            )

            // Compared against the raw stored value of NoteType.TEXT. An audio recording with
            // audio present shows all 7 rows, while a text note shows only 5 because this row and
            // delete-audio-only are both skipped.
            if (recording.noteType != NoteType.TEXT.type) {
                RecordingOption(
                    icon = AppIcons.RefreshOutlined.material,
                    text = stringResource(Res.string.re_transcribe),
                    onClick = { onReTranscribe(); onDismiss() },
                )
            }

            RecordingOption(
                icon = AppIcons.Label.material,
                text = stringResource(Res.string.label_note),
                onClick = { onLabelNote(); onDismiss() },
            )

            // Both checks must pass. An audio recording whose audioDeleted flag is true shows 6
            // rows, since only this one is dropped.
            if (recording.noteType != NoteType.TEXT.type && !recording.audioDeleted) {
                RecordingOption(
                    icon = AppIcons.DeleteSweepOutlined.material,
                    text = stringResource(Res.string.delete_audio_only),
                    elementTint = MaterialTheme.colorScheme.error,
                    onClick = { onDeleteAudioOnly(); onDismiss() },
                )
            }

            // Delete is shown for every recording, and it uses the error tint like
            // delete-audio-only to mark it as destructive.
            RecordingOption(
                icon = CupertinoIcons.Outlined.trash,
                text = stringResource(Res.string.delete),
                elementTint = MaterialTheme.colorScheme.error,
                onClick = { onDelete(); onDismiss() },
            )
        }
    }

    // This is called at the top level of the function, outside the AppSheet content, so the screen
    // view is reported whenever this composable is composed.
    TrackScreenViewEvent("RecordingOptionsBottomSheet")
}

/**
 * Renders a single full-width action row. elementTint defaults to onSurface, and a caller can pass
 * the error colour to restyle the whole row at once.
 */
@Composable
private fun RecordingOption(
    icon: ImageVector,
    text: String,
    elementTint: Color = MaterialTheme.colorScheme.onSurface,
    onClick: () -> Unit,
) {
    // clickable is applied before padding, so the touch target includes the 14dp vertical padding
    // and not just the text. SpaceBetween pushes the chevron to the far end while the icon and
    // label stay grouped at the start.
    Row(
        modifier = Modifier.fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 4.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = elementTint,
            )
            Text(
                text = text,
                modifier = Modifier.padding(start = 14.dp),
                style = MaterialTheme.typography.bodyLarge,
                color = elementTint,
            )
        }

        // The chevron keeps the row's tint at half alpha, so on destructive rows it is a faded
        // error colour rather than a neutral grey.
        PlatformIcon(
            icon = AppIcons.ChevronRight,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = elementTint.copy(alpha = 0.5f),
        )
    }
}
