/*
 * Shows at most one confirmation or editing dialog for a note row at a time, chosen by the pending
 * dialog held in a NoteRowDialogState. The row sets that dialog, and this host reads it on each
 * recomposition to show the matching dialog. On confirm, a dialog calls the optional caller hook
 * first, then the NoteRowActions method, and closes last through state.dismiss. Share-link dialogs
 * read their own per-recording state from a map keyed by recording id.
 */
package com.peldedex.zentetro.presentation.ui.features.home.component.timeline

import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.peldedex.zentetro.presentation.overlay.BlockOverlays
import com.peldedex.zentetro.presentation.ui.component.ZenteTroDialog
import com.peldedex.zentetro.presentation.ui.component.RenameNoteDialog
import com.peldedex.zentetro.presentation.ui.component.ShareLinkBottomSheet
import com.peldedex.zentetro.presentation.ui.component.ShareLinkLoadingDialog
import com.peldedex.zentetro.presentation.ui.features.home.ShareLinkState

import database.Recording

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.cancel
import zentetro.composeapp.generated.resources.delete
import zentetro.composeapp.generated.resources.delete_audio_only_message
import zentetro.composeapp.generated.resources.delete_audio_only_title
import zentetro.composeapp.generated.resources.delete_recording_info
import zentetro.composeapp.generated.resources.delete_recording_title
import zentetro.composeapp.generated.resources.retry_limit_reached_message
import zentetro.composeapp.generated.resources.retry_limit_reached_title

import org.jetbrains.compose.resources.stringResource

/**
 * Only a recording with a positive id can go into a folder, so an id of 0 or -3 gives false.
 */
internal val Recording.canAddToFolder: Boolean get() = id > 0

/**
 * remember keeps one state instance for the caller across recompositions, so a pending dialog
 * survives redraws.
 */
@Composable
internal fun rememberNoteRowDialogState(): NoteRowDialogState = remember { NoteRowDialogState() }

@Composable
internal fun NoteRowActionHost(
    state: NoteRowDialogState,
    actions: NoteRowActions,
    maxRetryCount: Int,
    shareLinkStates: Map<Int, ShareLinkState> = emptyMap(),
    onToggleShareLink: (Recording) -> Unit = {},
    onCopyShareLink: (Recording) -> Unit = {},
    onDismissShareLink: (Recording) -> Unit = {},
    onConfirmDelete: () -> Unit = {},
    onConfirmDeleteAudio: () -> Unit = {},
) {
    // A null pending dialog draws nothing. Each other branch calls BlockOverlays with its own key
    // before drawing its dialog.
    when (val dialog = state.pendingDialog) {
        null -> Unit
        is NoteRowDialog.Rename -> {
            BlockOverlays("note_row_rename")
            RenameNoteDialog(
                currentName = dialog.recording.displayName,
                onRename = { newName ->
                    actions.onRename(dialog.recording, newName)
                },
                onDismiss = state::dismiss,
            )
        }
        is NoteRowDialog.Delete -> {
            BlockOverlays("note_row_delete")
            // This dialog is marked destructive, and the audio-only delete below is not.
            // Confirming runs onConfirmDelete, then actions.onDelete, then closes the dialog.
            ZenteTroDialog(
                title = stringResource(Res.string.delete_recording_title, dialog.recording.displayName),
                message = stringResource(Res.string.delete_recording_info),
                positiveButtonText = stringResource(Res.string.delete),
                negativeButtonText = stringResource(Res.string.cancel),
                onConfirm = {
                    onConfirmDelete()
                    actions.onDelete(dialog.recording)
                    state.dismiss()
                },
                onDismiss = state::dismiss,
                destructive = true,
            )
        }
        is NoteRowDialog.DeleteAudio -> {
            BlockOverlays("note_row_delete_audio")
            ZenteTroDialog(
                title = stringResource(Res.string.delete_audio_only_title),
                message = stringResource(Res.string.delete_audio_only_message),
                positiveButtonText = stringResource(Res.string.delete),
                negativeButtonText = stringResource(Res.string.cancel),
                onConfirm = {
                    onConfirmDeleteAudio()
                    actions.onDeleteAudioOnly(dialog.recording)
                    state.dismiss()
                },
                onDismiss = state::dismiss,
            )
        }
        is NoteRowDialog.RetryLimit -> {
            BlockOverlays("note_row_retry_limit")
            // No button texts are passed here, and both confirm and dismiss only close the dialog.
            // maxRetryCount is formatted into the message.
            ZenteTroDialog(
                title = stringResource(Res.string.retry_limit_reached_title),
                message = stringResource(Res.string.retry_limit_reached_message, maxRetryCount),
                onConfirm = state::dismiss,
                onDismiss = state::dismiss,
            )
        }
        is NoteRowDialog.ShareLink -> {
            // If the map has no entry for this id, neither block below draws anything, yet the
            // pending dialog stays ShareLink until dismissed.
            val recordingId = dialog.recording.id
            val shareLinkUrl = shareLinkStates[recordingId]?.shareUrl
            // The `== true` check proves the entry exists, so the `!!` that follows cannot fail.
            // The spinner shows only while loading and before the sheet appears. After that,
            // loading is passed into the sheet instead.
            if (shareLinkStates[recordingId]?.isShareLinkLoading == true && !shareLinkStates[recordingId]!!.showShareLinkSheet) {
                BlockOverlays("note_row_share_loading")
                ShareLinkLoadingDialog()
            }
            // The sheet needs both the show flag and a non-null URL. With the flag set but no URL
            // yet, nothing is drawn.
            if (shareLinkStates[recordingId]?.showShareLinkSheet == true && shareLinkUrl != null) {
                BlockOverlays("note_row_share_link")
                // With skipPartiallyExpanded the sheet opens fully, with no half-open step.
                // Because this sheet state is created inside the condition, it is dropped whenever
                // the sheet leaves.
                val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
                // Copy and toggle leave the sheet open. Only dismissing it calls the hook and then
                // clears the pending dialog.
                ShareLinkBottomSheet(
                    sheetState = sheetState,
                    url = shareLinkUrl,
                    isShared = shareLinkStates[recordingId]?.isShareEnabled ?: false,
                    isLoading = shareLinkStates[recordingId]?.isShareLinkLoading ?: false,
                    onCopyClick = { onCopyShareLink(dialog.recording) },
                    onToggleShare = { onToggleShareLink(dialog.recording) },
                    onDismiss = {
                        onDismissShareLink(dialog.recording)
                        state.dismiss()
                    },
                )
            }
        }
    }
}
