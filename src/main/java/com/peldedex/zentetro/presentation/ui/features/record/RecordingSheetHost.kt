/*
 * Renders the recording UI's sheets and dialogs from the RecordViewModel's state, and sends user
 * actions back as RecordContract events. Each sheet or dialog is shown only while its flag in the
 * collected state is set, so the view model opens and closes them all by changing state. One-off
 * effects from the view model go to the caller's navigation and paywall callbacks through a
 * collector started once per view model. The folder picker uses a separate navigator-scoped view
 * model and reports the chosen folder back as a capture-folder event.
 */
package com.peldedex.zentetro.presentation.ui.features.record

import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import cafe.adriel.voyager.koin.koinNavigatorScreenModel
import cafe.adriel.voyager.navigator.currentOrThrow
import com.peldedex.zentetro.navigation.LocalAppNavigator
import com.peldedex.zentetro.platform.permissions.model.Permission
import com.peldedex.zentetro.platform.permissions.service.PermissionsService
import com.peldedex.zentetro.presentation.overlay.BlockOverlays
import com.peldedex.zentetro.presentation.ui.component.UpgradePromptDialog
import com.peldedex.zentetro.presentation.ui.component.platform.AppSheet
import com.peldedex.zentetro.presentation.ui.component.sheet.rememberFullSheetState
import com.peldedex.zentetro.presentation.ui.features.folders.AddToFolderContract
import com.peldedex.zentetro.presentation.ui.features.folders.AddToFolderSheet
import com.peldedex.zentetro.presentation.ui.features.folders.AddToFolderViewModel
import com.peldedex.zentetro.presentation.ui.features.record.component.NotificationPermissionBottomSheetContent
import com.peldedex.zentetro.presentation.ui.features.record.component.RecordAudioBottomSheetContent
import com.peldedex.zentetro.presentation.ui.features.record.component.RecordAudioPermissionBottomSheetContent
import com.peldedex.zentetro.presentation.ui.features.record.component.ScreenRecordingPermissionBottomSheetContent
import com.peldedex.zentetro.presentation.ui.features.record.component.SystemAudioFailedDialog
import com.peldedex.zentetro.presentation.ui.features.record.component.sheet.TakingNotesSheet
import kotlinx.coroutines.flow.collectLatest
import org.koin.compose.koinInject

/**
 * Hosts the recording bottom sheet, the three permission bottom sheets, the
 * system-audio failure dialog, and the upgrade-prompt dialog.
 */
@Composable
fun RecordingSheetHost(
    recordViewModel: RecordViewModel,
    guidedRecordingShown: Boolean,
    hardPaywallShowing: Boolean,
    onNavigateToTranscript: (audioId: Int) -> Unit,
    onShowPaywall: () -> Unit,
    onRecordingSaved: () -> Unit,
    onUpgrade: () -> Unit,
    onShowSavedOffline: () -> Unit = {},
) {
    val permissionsService: PermissionsService = koinInject()
    // The screen model is scoped to the current navigator, so the same instance is shared with
    // other screens under it; currentOrThrow throws if no navigator is provided here.
    val addToFolderViewModel: AddToFolderViewModel = LocalAppNavigator.currentOrThrow.koinNavigatorScreenModel<AddToFolderViewModel>()
    // Every new uiState emission recomposes this host, and the flags below decide again which
    // sheets are shown.
    val currentUiState by recordViewModel.uiState.collectAsState()

    // Permission sheets skip the partially expanded state.
    val notificationPermissionSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // These states are remembered unconditionally, outside the if blocks, so each permission sheet
    // keeps the same state object across show and hide.
    val recordAudioPermissionSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val screenRecordingPermissionSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Latest callbacks, read by the effect collector without restarting the effect.
    val currentOnRecordingSaved = rememberUpdatedState(onRecordingSaved)
    val currentOnNavigateToTranscript = rememberUpdatedState(onNavigateToTranscript)
    val currentOnShowPaywall = rememberUpdatedState(onShowPaywall)
    val currentOnShowSavedOffline = rememberUpdatedState(onShowSavedOffline)

    // Keyed on the view model, so collection restarts only when a different view model is passed;
    // collectLatest cancels the handling of an earlier effect still running when a new one
    // arrives.
    LaunchedEffect(recordViewModel) {
        recordViewModel.uiEffect.collectLatest(
            RecordingSheetHostRecordingSheetHostClosure2x1x1(
                currentOnRecordingSaved,
                currentOnNavigateToTranscript,
                currentOnShowPaywall,
                currentOnShowSavedOffline,
            ),
        )
    }

    // Recording sheet: V1 layout or the V2 layout, chosen by the sheetV2 flag.
    if (currentUiState.showRecordingBottomSheet) {
        // Both branches use the same showRecordingBottomSheet flag; only the layout and the
        // dismiss path differ.
        if (currentUiState.sheetFlags.sheetV2) {
            // MinimiseSheet first records that the guided sheet was shown and then forwards the
            // event; every other event is forwarded unchanged.
            val onSheetEvent =
                remember(recordViewModel) {
                    { e: RecordContract.Event ->
                        when (e) {
                            RecordContract.Event.MinimiseSheet -> {
                                recordViewModel.guidedRecordingBottomSheetShown()
                                recordViewModel.setEvent(e)
                            }
                            else -> recordViewModel.setEvent(e)
                        }
                    }
                }
            // Opens the shared "Add to folder" sheet; the picked folder becomes the capture folder.
            val onOpenAddToFolder =
                remember(addToFolderViewModel, currentUiState, recordViewModel) {
                    {
                        // The lambda is remembered with currentUiState as a key, so it is rebuilt
                        // on each state change and reads the current targetFolderId. The callback
                        // passed to OpenForTarget runs with the picked folder id and turns it into
                        // a SetCaptureFolder event.
                        addToFolderViewModel.setEvent(
                            AddToFolderContract.Event.OpenForTarget(
                                currentLabelId = currentUiState.targetFolderId,
                                source = "record_sheet",
                            ) { folderId ->
                                recordViewModel.setEvent(
                                    RecordContract.Event.SetCaptureFolder(folderId),
                                )
                            },
                        )
                    }
                }
            // TakingNotesSheet receives the whole UI state and sends all of its actions through
            // onSheetEvent, so minimising goes through the guided-sheet step above.
            TakingNotesSheet(
                state = currentUiState,
                onEvent = onSheetEvent,
                onPickFolder = onOpenAddToFolder,
            )
            // The folder sheet is composed only inside the V2 branch, so it leaves composition
            // whenever the recording sheet is hidden or the V1 layout is active.
            AddToFolderSheet(viewModel = addToFolderViewModel, isDarkMode = true)
        } else {
            BlockOverlays("record_sheet")
            // A dismissal hides the sheet through an event first, then records that the guided
            // recording sheet was shown.
            val onDismissRecordingSheet =
                remember(recordViewModel) {
                    {
                        recordViewModel.setEvent(RecordContract.Event.HideRecordingSheet)
                        recordViewModel.guidedRecordingBottomSheetShown()
                    }
                }
            // rememberFullSheetState is called inside this branch, so a new sheet state is created
            // each time the V1 sheet enters composition.
            AppSheet(
                onDismissRequest = onDismissRecordingSheet,
                sheetState = rememberFullSheetState(),
            ) {
                // The content gets the view model's setEvent directly, so its events are not
                // intercepted the way the V2 MinimiseSheet event is.
                RecordAudioBottomSheetContent(
                    uiState = currentUiState,
                    setEvent = recordViewModel::setEvent,
                    recordingSavedSuccessfully = {},
                )
            }
        }
    }

    // Permission sheets stay hidden while the hard paywall is showing.
    if (currentUiState.showNotificationPermissionSheet && !hardPaywallShowing) {
        // The keys passed to BlockOverlays differ for each sheet and are used only while that
        // sheet is in composition.
        BlockOverlays("notification_permission_sheet")
        val onDismissNotificationPermissionSheet =
            remember(recordViewModel) {
                { recordViewModel.setEvent(RecordContract.Event.DismissNotificationPermissionBottomSheet) }
            }
        AppSheet(
            onDismissRequest = onDismissNotificationPermissionSheet,
            sheetState = notificationPermissionSheetState,
        ) {
            // This is read inside the sheet content, so the content updates when the permission
            // state changes while the sheet is open.
            val permissionState = currentUiState.notificationPermissionState
            val onRequestNotificationPermission =
                remember(recordViewModel) {
                    { recordViewModel.setEvent(RecordContract.Event.RequestNotificationPermission) }
                }
            // The grant button goes through the view model, but the settings button calls
            // PermissionsService directly and does not change any UI state.
            val onOpenNotificationSettings =
                remember(permissionsService) { { permissionsService.openSettingPage(Permission.POST_NOTIFICATIONS) } }
            NotificationPermissionBottomSheetContent(
                onGrantClick = onRequestNotificationPermission,
                openSettings = onOpenNotificationSettings,
                guidedRecordingShown = guidedRecordingShown,
                notificationPermissionState = permissionState,
            )
        }
    }

    // This sheet follows the notification sheet's pattern: it is hidden under the hard paywall,
    // and dismissing or granting goes through events.
    if (currentUiState.showRecordAudioPermissionSheet && !hardPaywallShowing) {
        BlockOverlays("record_audio_permission_sheet")
        val onDismissRecordAudioPermissionSheet = remember(recordViewModel) {
            { recordViewModel.setEvent(RecordContract.Event.DismissRecordAudioPermissionBottomSheet) }
        }
        AppSheet(
            onDismissRequest = onDismissRecordAudioPermissionSheet,
            sheetState = recordAudioPermissionSheetState,
        ) {
            val onRequestRecordAudioPermission = remember(recordViewModel) {
                { recordViewModel.setEvent(RecordContract.Event.RequestRecordAudioPermission) }
            }
            // Keyed on permissionsService only, because this lambda does not touch the view model.
            val onOpenRecordAudioSettings = remember(permissionsService) {
                { permissionsService.openSettingPage(Permission.RECORD_AUDIO) }
            }
            RecordAudioPermissionBottomSheetContent(
                guidedRecordingShown = guidedRecordingShown,
                onGrantClick = onRequestRecordAudioPermission,
                openSettings = onOpenRecordAudioSettings,
                recordAudioPermissionState = currentUiState.recordAudioPermissionState,
            )
        }
    }

    // Unlike the other two permission sheets, every action here, including opening settings, is
    // routed through a view model event.
    if (currentUiState.showScreenRecordingPermissionSheet && !hardPaywallShowing) {
        BlockOverlays("screen_recording_permission_sheet")
        val onDismissScreenRecordingPermissionSheet = remember(recordViewModel) {
            { recordViewModel.setEvent(RecordContract.Event.DismissScreenRecordingPermissionSheet) }
        }
        AppSheet(
            onDismissRequest = onDismissScreenRecordingPermissionSheet,
            sheetState = screenRecordingPermissionSheetState,
        ) {
            val onOpenScreenRecordingSettings = remember(recordViewModel) {
                { recordViewModel.setEvent(RecordContract.Event.OpenScreenRecordingSettings) }
            }
            val onRetryAfterScreenRecordingPermission = remember(recordViewModel) {
                { recordViewModel.setEvent(RecordContract.Event.RetryAfterScreenRecordingPermission) }
            }
            // This is the path that continues recording with the microphone only, without meeting
            // audio.
            val onContinueWithoutMeetingAudio = remember(recordViewModel) {
                { recordViewModel.setEvent(RecordContract.Event.ContinueWithoutMeetingAudio) }
            }
            ScreenRecordingPermissionBottomSheetContent(
                onOpenSettings = onOpenScreenRecordingSettings,
                onRetry = onRetryAfterScreenRecordingPermission,
                onContinueMicOnly = onContinueWithoutMeetingAudio,
            )
        }
    }

    // This dialog is not gated on hardPaywallShowing, so it can appear while the paywall is up.
    if (currentUiState.showSystemAudioFailedDialog) {
        // This sends the same OpenScreenRecordingSettings event as the screen-recording permission
        // sheet's settings button.
        val onOpenScreenRecordingSettings = remember(recordViewModel) {
            { recordViewModel.setEvent(RecordContract.Event.OpenScreenRecordingSettings) }
        }
        val onDismissSystemAudioFailedDialog = remember(recordViewModel) {
            { recordViewModel.setEvent(RecordContract.Event.DismissSystemAudioFailedDialog) }
        }
        SystemAudioFailedDialog(
            onOpenSettings = onOpenScreenRecordingSettings,
            onDismiss = onDismissSystemAudioFailedDialog,
        )
    }

    // Upgrade prompt for a feature access result held in the state.
    currentUiState.featureAccessResult?.let { why ->
        val onUpgradePromptUpgrade = remember(recordViewModel, onUpgrade) {
            {
                // The prompt is cleared from the state before onUpgrade runs, so it does not
                // reappear when this host recomposes. The remember is keyed on onUpgrade, so a new
                // callback from the caller replaces the captured one.
                recordViewModel.setEvent(RecordContract.Event.DismissUpgradePrompt)
                onUpgrade()
            }
        }
        val onDismissUpgradePrompt = remember(recordViewModel) {
            { recordViewModel.setEvent(RecordContract.Event.DismissUpgradePrompt) }
        }
        // The dialog stays while featureAccessResult is non-null, and both buttons clear it with
        // DismissUpgradePrompt.
        UpgradePromptDialog(
            result = why,
            onUpgrade = onUpgradePromptUpgrade,
            onDismiss = onDismissUpgradePrompt,
            surface = "recording",
        )
    }
}
