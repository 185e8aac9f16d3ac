/*
 * Renders the recording-and-notes sheet from a single RecordContract.State and sends every user
 * action back as a RecordContract.Event through onEvent. TakingNotesSheet wraps the content in a
 * full-height platform sheet and flushes notes when the lifecycle stops. TakingNotesSheetContent
 * picks a layout from the permission, consent, editor and focus values in the state and from the
 * platform. The composables keep only local UI state, namely whether the unavailable dialog is
 * showing and whether the editor has focus; everything else is read from the state on each
 * recomposition.
 */
package com.peldedex.zentetro.presentation.ui.features.record.component.sheet

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import com.peldedex.zentetro.analytics.TrackScreenViewEvent
import com.peldedex.zentetro.platform.getPlatform
import com.peldedex.zentetro.platform.model.AppPlatform
import com.peldedex.zentetro.presentation.overlay.BlockOverlays
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.AppSheet
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon
import com.peldedex.zentetro.presentation.ui.component.platform.isIosUi
import com.peldedex.zentetro.presentation.ui.component.sheet.rememberFullSheetState
import com.peldedex.zentetro.presentation.ui.features.record.RecordContract
import com.peldedex.zentetro.presentation.ui.features.record.component.InterruptedBanner
import com.peldedex.zentetro.presentation.ui.features.record.component.RecordPermissionDeniedBlock
import com.peldedex.zentetro.presentation.ui.features.record.component.RecordStartFlowEffects
import com.peldedex.zentetro.presentation.ui.features.record.component.RecordingUnavailableDialog
import com.peldedex.zentetro.presentation.ui.features.record.notes.CaptureStage
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.notes_title_placeholder
import org.jetbrains.compose.resources.stringResource

/**
 * Swiping the sheet away and tapping the chevron both send MinimiseSheet, so the sheet is
 * minimised rather than closed.
 */
@Composable
fun TakingNotesSheet(
    state: RecordContract.State,
    onEvent: (RecordContract.Event) -> Unit,
    onPickFolder: () -> Unit = {},
) {
    // FlushNotes fires each time the host lifecycle reaches ON_STOP, for example when the app goes
    // to the background, so typed notes are flushed even if the sheet is never dismissed.
    LifecycleEventEffect(Lifecycle.Event.ON_STOP) {
        onEvent(RecordContract.Event.FlushNotes)
    }

    // WindowInsets(0) removes the material content insets, because the content column handles the
    // keyboard itself with imePadding.
    AppSheet(
        onDismissRequest = { onEvent(RecordContract.Event.MinimiseSheet) },
        sheetState = rememberFullSheetState(),
        fillHeight = true,
        materialContentWindowInsets = { WindowInsets(0) },
    ) {
        TakingNotesSheetContent(state, onEvent, onPickFolder)
    }
}

/**
 * This is public and separate from the sheet wrapper, so it can be called without AppSheet. Such
 * callers do not get the ON_STOP flush.
 */
@Composable
fun TakingNotesSheetContent(
    state: RecordContract.State,
    onEvent: (RecordContract.Event) -> Unit,
    onPickFolder: () -> Unit = {},
) {
    BlockOverlays("record_sheet")
    // The flag is keyed on isMicrophoneInUse, so it is re-initialised whenever that value changes.
    // A change from false to true shows the dialog again even after an earlier dismiss. A null
    // value counts as not in use because of the == true check.
    var showUnavailable by remember(state.isMicrophoneInUse) { mutableStateOf(state.isMicrophoneInUse == true) }
    // The consent slab is not shown on desktop while recording is idle.
    val showConsent = state.captureStage == CaptureStage.CONSENT &&
        (getPlatform().os != AppPlatform.DESKTOP || !state.recordingIdle)

    // Both the typedNotes flag and notesEditorAvailable must be true. When either is false, a
    // weighted Spacer takes the editor's place so the capture controls stay at the bottom.
    val editorVisible = state.sheetFlags.typedNotes && state.notesEditorAvailable

    // Capture chrome collapses to a compact bar while the notes editor has focus.
    var notesFocused by remember { mutableStateOf(false) }

    val focusManager = LocalFocusManager.current
    val keyboard = LocalSoftwareKeyboardController.current
    // keyboard?.hide() does nothing when there is no controller. The trailing Unit makes the
    // lambda type () -> Unit instead of the nullable result of the safe call.
    val hideKeyboard = {
        focusManager.clearFocus()
        keyboard?.hide()
        Unit
    }

    // On non-iOS UI the column takes 94% of the height. imePadding shrinks the column while the
    // keyboard is open, and the weighted editor or spacer absorbs the lost space.
    Column(
        Modifier
            .fillMaxHeight(if (isIosUi()) 1f else 0.94f)
            .fillMaxWidth()
            .imePadding(),
    ) {
        // Header: chevron minimises the sheet. On desktop the overflow menu is hidden
        // while recording permission is denied.
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(
                onClick = { onEvent(RecordContract.Event.MinimiseSheet) },
                modifier = Modifier.size(44.dp),
            ) {
                PlatformIcon(AppIcons.ChevronDown, "Collapse", tint = MaterialTheme.colorScheme.onSurfaceVariant)
            }

            // recordingPermissionGranted is nullable. The menu is hidden only on desktop with an
            // explicit false; null (not yet known) or true keeps it, as does every other platform.
            if (getPlatform().os != AppPlatform.DESKTOP || state.recordingPermissionGranted != false) {
                RecordingOverflowMenu(state, onEvent)
            }
        }

        // Only an explicit false shows the recovery block. A null permission value falls through
        // to the normal layout.
        if (state.recordingPermissionGranted == false) {
            // No title, no chips, no editor — just the permission recovery block.
            Column(Modifier.weight(1f).padding(horizontal = 16.dp)) {
                RecordPermissionDeniedBlock()
            }
        } else {
            // Editable title, synced through onEvent.
            SyncedTitle(state, onEvent)

            // Chips when a meeting is detected, plus the folder row whenever foldersV2 is on.
            if (state.meetingChips != null || state.sheetFlags.foldersV2) {
                // chips can be null here when only foldersV2 is on, so the row is entered with no
                // meeting detected and shows just the folder target.
                MeetingChipsRow(
                    chips = state.meetingChips,
                    onUnlink = { onEvent(RecordContract.Event.RemoveEventChip) },
                    modifier = Modifier.padding(horizontal = 20.dp),
                    targetFolder = state.sheetFlags.foldersV2,
                    targetFolderName = state.targetFolderName,
                    onPickFolder = onPickFolder,
                )
            }

            if (editorVisible) {
                NotesEditor(
                    text = state.notesText,
                    onTextChange = { onEvent(RecordContract.Event.NotesChanged(it)) },
                    modifier = Modifier.weight(1f),
                    onFocusChanged = { notesFocused = it },
                )
            } else {
                Spacer(Modifier.weight(1f))
            }

            // Interrupted recording: banner offering to resume.
            if (state.recordingInterrupted) {
                Column(Modifier.padding(horizontal = 16.dp)) {
                    // This uses the OS from getPlatform, not isIosUi, so the banner's iOS variant
                    // follows the real platform.
                    InterruptedBanner(
                        ios = getPlatform().os == AppPlatform.IOS,
                        onRecord = { onEvent(RecordContract.Event.ResumeRecording) },
                    )
                }
            }

            // Full capture card, or the compact bar while typing in the editor.
            val compact = notesFocused && editorVisible && !showConsent
            // The three visibility conditions below are mutually exclusive, so one child is
            // visible at a time. Example: the editor is focused and visible with no consent, so
            // compact is true, the bottom padding is 8dp and only CompactCaptureBar shows. If the
            // consent stage begins while typing, showConsent wins and the slab replaces the bar.
            Column(Modifier.padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = if (compact) 8.dp else 24.dp)) {
            AnimatedVisibility(visible = showConsent, enter = fadeIn(), exit = fadeOut()) {
                ConsentSlab()
            }
            AnimatedVisibility(visible = !showConsent && !compact, enter = fadeIn(), exit = fadeOut()) {
                CaptureControlCard(state, onEvent)
            }
            AnimatedVisibility(visible = compact, enter = fadeIn(), exit = fadeOut()) {
                // The bar gets hideKeyboard so it can drop editor focus and hide the keyboard.
                CompactCaptureBar(state, onEvent, hideKeyboard)
            }
            }
        }
    }
    // This sits outside the layout column, so it runs on every composition, including the
    // permission-denied branch.
    RecordStartFlowEffects(state, onEvent)

    // Shown when the microphone is already in use.
    if (showUnavailable) {
        // Dismissing only clears the local flag. The dialog stays hidden until isMicrophoneInUse
        // changes and the remembered value is rebuilt.
        RecordingUnavailableDialog(onDismiss = { showUnavailable = false })
    }

    // Confirmation before discarding the current take.
    if (state.showDiscardConfirm) {
        // hasNotes uses isNotBlank, so whitespace-only notes count as empty.
        DiscardNotesDialog(
            recordedSeconds = state.recordedSeconds,
            hasNotes = state.notesText.isNotBlank(),
            onSave = { onEvent(RecordContract.Event.SaveNote) },
            onDiscardKeepNotes = { onEvent(RecordContract.Event.ConfirmDiscard(keepNotes = true)) },
            onDiscard = { onEvent(RecordContract.Event.ConfirmDiscard(keepNotes = false)) },
            onKeepGoing = { onEvent(RecordContract.Event.DismissDiscard) },
        )
    }

    // This is placed after the dialogs at the end of the content, so it is reached on both the
    // permission-denied and normal branches.
    TrackScreenViewEvent("TakingNotesSheetContent")
}

/**
 * The synced title. Edits are sent through [onEvent] as title changes.
 */
@Composable
private fun SyncedTitle(
    state: RecordContract.State,
    onEvent: (RecordContract.Event) -> Unit,
) {
    // The shown value comes from state.noteTitle rather than local state, so the text reflects
    // whatever the state holds after each TitleChanged. singleLine keeps the title on one line.
    SyncedTextField(
        value = state.noteTitle,
        onValueChange = { onEvent(RecordContract.Event.TitleChanged(it)) },
        textStyle = MaterialTheme.typography.headlineSmall.copy(color = MaterialTheme.colorScheme.onSurface),
        placeholder = stringResource(Res.string.notes_title_placeholder),
        singleLine = true,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 4.dp)
    )
}
