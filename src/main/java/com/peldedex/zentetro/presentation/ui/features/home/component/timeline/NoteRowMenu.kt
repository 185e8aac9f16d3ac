/*
 * Builds and shows the action menu for a note row on the timeline. noteRowMenuEntries resolves
 * localized labels and assembles an ordered list of NoteRowMenuEntry values; which entries appear
 * depends on content, whether the note is text, whether its audio was deleted, and whether it can
 * go in a folder. Each entry's onClick logs an analytics action, then calls a NoteRowActions
 * callback or a NoteRowDialogState request. NoteRowMenu draws that list through AppMenu, both as
 * MenuAction sections and as Material dropdown rows, and plays a long-press haptic when it opens.
 * NoteRowContextMenuArea passes only each entry's label and click to OptionalContextMenu.
 */
package com.peldedex.zentetro.presentation.ui.features.home.component.timeline

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.surfaceColorAtElevation
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.platform.ContextMenuEntry
import com.peldedex.zentetro.platform.OptionalContextMenu
import com.peldedex.zentetro.platform.rememberHapticFeedback
import com.peldedex.zentetro.presentation.overlay.BlockOverlays
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.AppMenu
import com.peldedex.zentetro.presentation.ui.component.platform.Icon
import com.peldedex.zentetro.presentation.ui.component.platform.IosMenuStyle
import com.peldedex.zentetro.presentation.ui.component.platform.MenuAction
import com.peldedex.zentetro.presentation.ui.component.platform.MenuSection
import com.peldedex.zentetro.presentation.ui.features.home.component.RecordingCardAction
import com.peldedex.zentetro.presentation.ui.theme.icons.cupertino.CupertinoIcons
import com.peldedex.zentetro.presentation.ui.theme.icons.cupertino.outlined.trash

import database.Recording

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.add_to_folder
import zentetro.composeapp.generated.resources.chat
import zentetro.composeapp.generated.resources.create_link
import zentetro.composeapp.generated.resources.delete
import zentetro.composeapp.generated.resources.delete_audio_only
import zentetro.composeapp.generated.resources.f7_action_open
import zentetro.composeapp.generated.resources.insights
import zentetro.composeapp.generated.resources.re_transcribe
import zentetro.composeapp.generated.resources.rename
import zentetro.composeapp.generated.resources.select
import zentetro.composeapp.generated.resources.share_as

import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview

/**
 * Action sheet for a note row, shown at [offset].
 *
 * [NoteRowContextMenuArea] builds its context menu from the same [NoteRowMenuEntry] list.
 */
@Composable
fun NoteRowMenu(
    expanded: Boolean,
    offset: DpOffset,
    entries: List<NoteRowMenuEntry>,
    onDismiss: () -> Unit,
) {
    val haptic = rememberHapticFeedback()
    // Keyed on expanded, so the effect restarts only when expanded changes. The haptic plays on
    // each change to true, not on recompositions while the menu stays open, and closing plays
    // nothing.
    LaunchedEffect(expanded) {
        if (expanded) haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    }

    // All note-row actions live in one section.
    val primary = listOf(
        MenuSection(
            actions = entries.mapIndexed { i, e ->
                MenuAction(
                    id = "note_row_$i",
                    title = e.label,
                    icon = e.icon,
                    destructive = e.destructive,
                    onClick = e.onClick,
                )
            },
        ),
    )

    // Rows are drawn by materialContent, so the MenuAction sections only feed the style's own
    // rendering; label, icon, destructive flag and onClick must stay in step between the two
    // paths.
    AppMenu(
        expanded = expanded,
        onDismiss = onDismiss,
        sections = primary,
        iosStyle = IosMenuStyle.ActionSheet,
        materialShape = RoundedCornerShape(14.dp),
        materialContainerColor = MaterialTheme.colorScheme.surfaceColorAtElevation(3.dp),
        materialOffset = offset,
        materialContent = {
            BlockOverlays("note_row_menu")
            entries.forEachIndexed { index, entry ->
                val firstDestructive = entries.indexOfFirst { it.destructive }
                // A divider separates the first destructive row from the rows above it.
                if (entry.destructive && firstDestructive == index && index > 0) {
                    // firstDestructive is -1 when no entry is destructive, so no divider is drawn.
                    // With Open, Share, Delete audio and Delete, where the last two are
                    // destructive, firstDestructive is 2, and the divider appears only above
                    // Delete audio. If the first entry were destructive, index > 0 would leave out
                    // the divider so that none sits at the top.
                    HorizontalDivider()
                }

                // A destructive entry uses the error color for both its label and its icon tint,
                // since itemColor feeds both.
                val itemColor = if (entry.destructive) {
                    MaterialTheme.colorScheme.error
                } else {
                    MaterialTheme.colorScheme.onSurface
                }
                // Clicking calls onDismiss before entry.onClick, so the menu asks to close before
                // the action, such as a dialog request, runs.
                DropdownMenuItem(
                    text = { Text(text = entry.label, color = itemColor) },
                    onClick = {
                        onDismiss()
                        entry.onClick()
                    },
                    leadingIcon = {
                        Icon(
                            imageVector = entry.icon,
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                            tint = itemColor,
                        )
                    },
                )
            }
        },
    ) {}
}

/**
 * Wraps a note row with a context menu built from the same [entries] as [NoteRowMenu].
 */
@Composable
fun NoteRowContextMenuArea(
    entries: List<NoteRowMenuEntry>,
    content: @Composable () -> Unit,
) {
    // Only label and onClick reach the context menu. Icons and the destructive flag are dropped,
    // so no divider or error styling appears there. The items lambda rebuilds the list each time
    // it is called.
    OptionalContextMenu(
        items = {
            entries.map { entry ->
                ContextMenuEntry(label = entry.label, onClick = entry.onClick)
            }
        },
        content = content,
    )
}

/**
 * Must be called from composition because it reads string resources. The list order is the menu
 * order, and the destructive entries are added last so NoteRowMenu's divider groups them at the
 * bottom.
 */
@Composable
fun noteRowMenuEntries(
    recording: Recording,
    isText: Boolean,
    hasContent: Boolean,
    actions: NoteRowActions,
    dialogs: NoteRowDialogState,
    analytics: (RecordingCardAction) -> Unit,
    maxRetryCount: Int,
): List<NoteRowMenuEntry> {
    // All labels are read here, up front, and the onClick lambdas below only capture the resulting
    // strings.
    val openLabel = stringResource(Res.string.f7_action_open)
    val insightsLabel = stringResource(Res.string.insights)
    val chatLabel = stringResource(Res.string.chat)
    val shareAsLabel = stringResource(Res.string.share_as)
    val createLinkLabel = stringResource(Res.string.create_link)
    val addToFolderLabel = stringResource(Res.string.add_to_folder)
    val renameLabel = stringResource(Res.string.rename)
    val reTranscribeLabel = stringResource(Res.string.re_transcribe)
    val selectLabel = stringResource(Res.string.select)
    val deleteAudioLabel = stringResource(Res.string.delete_audio_only)
    val deleteLabel = stringResource(Res.string.delete)

    // Example: an audio note with content, kept audio and canAddToFolder true yields eleven
    // entries. A text note without content that cannot go in a folder yields six: Open, Share as,
    // Create link, Rename, Select, Delete.
    return buildList {
        // Open is always first, so the list is never empty.
        add(NoteRowMenuEntry(
            label = openLabel,
            icon = AppIcons.visibility.material,
            onClick = { analytics(RecordingCardAction.MENU_OPEN_ITEM); actions.onOpen(recording) },
        ))
        // Insights and Chat appear only when hasContent is true; without content the list goes
        // from Open straight to Share as.
        if (hasContent) {
            add(NoteRowMenuEntry(
                label = insightsLabel,
                icon = AppIcons.autoAwesomeOutlined.material,
                onClick = { analytics(RecordingCardAction.MENU_INSIGHTS); actions.onInsights(recording) },
            ))
            add(NoteRowMenuEntry(
                label = chatLabel,
                icon = AppIcons.chat.material,
                onClick = { analytics(RecordingCardAction.MENU_ASK); actions.onAsk(recording) },
            ))
        }
        add(NoteRowMenuEntry(
            label = shareAsLabel,
            icon = AppIcons.iosShare.material,
            onClick = { analytics(RecordingCardAction.MENU_SHARE_AS); actions.onShare(recording) },
        ))
        // Create link calls dialogs.requestShareLink before actions.onCreateLink, and both run
        // after the analytics event.
        add(NoteRowMenuEntry(
            label = createLinkLabel,
            icon = AppIcons.linkOutlined.material,
            onClick = { analytics(RecordingCardAction.MENU_CREATE_LINK); dialogs.requestShareLink(recording); actions.onCreateLink(recording) },
        ))
        // Add to folder depends only on the recording's canAddToFolder, not on isText or
        // hasContent.
        if (recording.canAddToFolder) add(NoteRowMenuEntry(
            label = addToFolderLabel,
            icon = AppIcons.folderOutlined.material,
            onClick = { analytics(RecordingCardAction.MENU_LABEL); actions.onAddToFolder(recording) },
        ))
        // Rename does not call a NoteRowActions callback directly; it only asks NoteRowDialogState
        // for the rename dialog.
        add(NoteRowMenuEntry(
            label = renameLabel,
            icon = AppIcons.editOutlined.material,
            onClick = { analytics(RecordingCardAction.MENU_RENAME); dialogs.requestRename(recording) },
        ))
        // Re-transcribe appears only for an audio note whose audio still exists. It hands the
        // retry request the recording, maxRetryCount and a copy of actions built with copy.
        if (!isText && !recording.audioDeleted) add(NoteRowMenuEntry(
            label = reTranscribeLabel,
            icon = AppIcons.refreshOutlined.material,
            onClick = { analytics(RecordingCardAction.MENU_RETRANSCRIBE); dialogs.requestRetry(recording, maxRetryCount, actions.copy(onReTranscribe = actions.onReTranscribe)) },
        ))
        // Select is always present and is the last non-destructive entry.
        add(NoteRowMenuEntry(
            label = selectLabel,
            icon = AppIcons.checkCircleOutlined.material,
            onClick = { analytics(RecordingCardAction.MENU_SELECT); actions.onSelect(recording) },
        ))
        // Uses the same condition as Re-transcribe, so the two entries appear or disappear
        // together. When present, this is the first destructive entry and gets the divider above
        // it in NoteRowMenu.
        if (!isText && !recording.audioDeleted) add(NoteRowMenuEntry(
            label = deleteAudioLabel,
            icon = AppIcons.deleteSweepOutlined.material,
            destructive = true,
            onClick = { analytics(RecordingCardAction.MENU_DELETE_AUDIO); dialogs.requestDeleteAudio(recording) },
        ))
        // Delete is always present and always last. For text notes, or notes whose audio was
        // deleted, it is the only destructive entry and carries the divider.
        add(NoteRowMenuEntry(
            label = deleteLabel,
            icon = CupertinoIcons.Outlined.trash,
            destructive = true,
            onClick = { analytics(RecordingCardAction.MENU_DELETE); dialogs.requestDelete(recording) },
        ))
    }
}

/**
 * Preview of the note row menu, including a destructive entry.
 */
@Preview
@Composable
private fun NoteRowMenuPreview() {
    // Shows four entries with only Delete destructive, so one divider is drawn above it. The
    // offset is zero and every callback does nothing.
    MaterialTheme {
        Surface(color = MaterialTheme.colorScheme.surface) {
            NoteRowMenu(
                expanded = true,
                offset = DpOffset.Zero,
                entries = listOf(
                    NoteRowMenuEntry("Open", AppIcons.visibility.material, onClick = {}),
                    NoteRowMenuEntry("Share", AppIcons.iosShare.material, onClick = {}),
                    NoteRowMenuEntry("Re-transcribe", AppIcons.refreshOutlined.material, onClick = {}),
                    NoteRowMenuEntry("Delete", CupertinoIcons.Outlined.trash, destructive = true, onClick = {}),
                ),
                onDismiss = {},
            )
        }
    }
}
