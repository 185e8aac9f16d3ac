/*
 * Tracks the one confirmation dialog a note row should show, as observable Compose state that each
 * request overwrites and dismiss clears.
 */
package com.peldedex.zentetro.presentation.ui.features.home.component.timeline

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import database.Recording

@Stable
class NoteRowDialogState {
    /**
     * Null means no dialog is shown; only this class can set it.
     */
    var pendingDialog by mutableStateOf<NoteRowDialog?>(null)
        private set

    fun requestRename(recording: Recording) {
        pendingDialog = NoteRowDialog.Rename(recording)
    }

    fun requestDelete(recording: Recording) {
        pendingDialog = NoteRowDialog.Delete(recording)
    }

    fun requestDeleteAudio(recording: Recording) {
        pendingDialog = NoteRowDialog.DeleteAudio(recording)
    }

    fun requestShareLink(recording: Recording) {
        pendingDialog = NoteRowDialog.ShareLink(recording)
    }

    fun requestRetry(recording: Recording, maxRetryCount: Int, actions: NoteRowActions) {
        // With maxRetryCount 3, retryCount 3 opens the limit dialog instead of retrying, while
        // retryCount 2 calls onRetry immediately without any dialog.
        if (recording.retryCount >= maxRetryCount) {
            pendingDialog = NoteRowDialog.RetryLimit(recording)
        } else {
            actions.onRetry(recording)
        }
    }

    fun dismiss() {
        pendingDialog = null
    }
}
