/*
 * Builds the folder screen for one label id. It collects state from the folder's own view model
 * and from shared home, global, main, record and add-to-folder models, and turns their one-shot
 * effects into navigation or a copy confirmation. While it is composed, it turns slide off in the
 * global model and registers a Folder recording surface with the realtime coordinator, undoing
 * both on dispose or when labelId changes. One set of row actions serves both the list and
 * NoteRowActionHost. Below the main content it adds the rename, delete, premium-export and error
 * dialogs, the add-to-folder sheet, the recording sheet and the call-recording story.
 */
package com.peldedex.zentetro.presentation.ui.features.folders

import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalSoftwareKeyboardController

import cafe.adriel.voyager.koin.koinNavigatorScreenModel
import cafe.adriel.voyager.navigator.currentOrThrow

import com.peldedex.zentetro.analytics.LocalAnalyticsHelper
import com.peldedex.zentetro.analytics.TrackScreenViewEvent
import com.peldedex.zentetro.data.realtime.RecordingRealtimeCoordinator
import com.peldedex.zentetro.data.realtime.RecordingSurface
import com.peldedex.zentetro.navigation.LocalAppNavigator
import com.peldedex.zentetro.navigation.Screen
import com.peldedex.zentetro.presentation.overlay.BlockOverlays
import com.peldedex.zentetro.presentation.overlay.OverlayScreen
import com.peldedex.zentetro.presentation.overlay.OverlayScreenVisit
import com.peldedex.zentetro.presentation.ui.component.ZenteTroDialog
import com.peldedex.zentetro.presentation.ui.component.clipboard.LocalCopyConfirmationController
import com.peldedex.zentetro.presentation.ui.component.largetitle.rememberLargeTitleScrollBehavior
import com.peldedex.zentetro.presentation.ui.component.platform.AlertAction
import com.peldedex.zentetro.presentation.ui.component.platform.AlertActionStyle
import com.peldedex.zentetro.presentation.ui.component.platform.AppAlert
import com.peldedex.zentetro.presentation.ui.features.folders.component.FolderNameDialog
import com.peldedex.zentetro.presentation.ui.features.global.GlobalContract
import com.peldedex.zentetro.presentation.ui.features.global.GlobalViewModel
import com.peldedex.zentetro.presentation.ui.features.home.HomeContract
import com.peldedex.zentetro.presentation.ui.features.home.HomeViewModel
import com.peldedex.zentetro.presentation.ui.features.home.shouldExpandHeaderAfterContentChange
import com.peldedex.zentetro.presentation.ui.features.home.component.RecordingCardAction
import com.peldedex.zentetro.presentation.ui.features.home.component.timeline.NoteRowActionHost
import com.peldedex.zentetro.presentation.ui.features.home.component.timeline.NoteRowActions
import com.peldedex.zentetro.presentation.ui.features.home.component.timeline.rememberNoteRowDialogState
import com.peldedex.zentetro.presentation.ui.features.main.MainContract
import com.peldedex.zentetro.presentation.ui.features.main.MainViewModel
import com.peldedex.zentetro.presentation.ui.features.main.component.CallRecordingStory
import com.peldedex.zentetro.presentation.ui.features.record.RecordViewModel
import com.peldedex.zentetro.presentation.ui.features.record.RecordingSheetHost
import com.peldedex.zentetro.presentation.ui.theme.LocalAppTheme
import com.peldedex.zentetro.presentation.ui.theme.ZenteTroTheme

import database.Recording

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

import zentetro.composeapp.generated.resources.f1_folder_delete_title
import zentetro.composeapp.generated.resources.f1_folder_rename
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.cancel
import zentetro.composeapp.generated.resources.delete
import zentetro.composeapp.generated.resources.delete_label_message
import zentetro.composeapp.generated.resources.export_premium_dialog_message
import zentetro.composeapp.generated.resources.export_premium_dialog_title
import zentetro.composeapp.generated.resources.later
import zentetro.composeapp.generated.resources.subscribe

import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject

/**
 * 폴더 화면 콘텐츠.
 * navigator는 내부에서 획득한다.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun FolderContent(
    labelId: Long,
    viewModel: FolderViewModel
) {
    // currentOrThrow fails when no LocalAppNavigator is provided, so FolderContent must be
    // composed under a navigator.
    val navigator = LocalAppNavigator.currentOrThrow
    val analytics = LocalAnalyticsHelper.current
    val scope = rememberCoroutineScope()
    val copyConfirmation = LocalCopyConfirmationController.current
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusRequester = remember { FocusRequester() }
    // Each new uiState value recomposes the whole function, and that state drives search, the
    // dialogs and FolderContentBase.
    val state by viewModel.uiState.collectAsState()

    // The home model comes from koinInject rather than from the navigator, so its lifetime follows
    // its Koin definition. This screen reuses it for refresh, recording actions, detail navigation
    // and the error and export dialogs.
    val homeViewModel = koinInject<HomeViewModel>()
    val homeUiState by homeViewModel.uiState.collectAsState()
    // koinNavigatorScreenModel scopes these models to the navigator, so other screens under the
    // same navigator get the same instances.
    val globalViewModel = navigator.koinNavigatorScreenModel<GlobalViewModel>()
    val globalUiState by globalViewModel.uiState.collectAsState()
    val mainViewModel = navigator.koinNavigatorScreenModel<MainViewModel>()
    val mainUiState by mainViewModel.uiState.collectAsState()
    val recordViewModel = navigator.koinNavigatorScreenModel<RecordViewModel>()
    val recordUiState by recordViewModel.uiState.collectAsState()
    val addToFolderViewModel = navigator.koinNavigatorScreenModel<AddToFolderViewModel>()
    val realtimeCoordinator = koinInject<RecordingRealtimeCoordinator>()

    OverlayScreenVisit(OverlayScreen.FOLDER)
    // Keyed on labelId, so moving to another folder runs the old onDispose (slide back on) before
    // the new effect turns it off again. Slide therefore stays off for as long as folder content
    // is shown.
    DisposableEffect(labelId) {
        globalViewModel.setSlideEnabled(false)
        onDispose {
            globalViewModel.setSlideEnabled(true)
        }
    }

    // onDispose sets the surface to null instead of restoring whatever surface was active before,
    // so leaving the folder leaves no active recording surface.
    DisposableEffect(labelId) {
        realtimeCoordinator.setActiveRecordingSurface(RecordingSurface.Folder(labelId))
        onDispose {
            realtimeCoordinator.setActiveRecordingSurface(
                null,
            )
        }
    }

    // FolderViewModel effect 처리
    LaunchedEffect(viewModel) {
        // collect handles effects one at a time, in the order they are emitted. NavigateToRecord
        // pops this screen off the stack rather than pushing a new one.
        viewModel.uiEffect.collect { effect ->
            when (effect) {
                is FolderContract.Effect.NavigateToRecord -> {
                    navigator.pop()
                }
                is FolderContract.Effect.NavigateToSwitchTheme -> {
                    navigator.push(Screen.Store)
                }
                is FolderContract.Effect.ShowSnackbar -> {
                    // The confirmation runs in its own coroutine on the remembered scope, so the
                    // collector moves on to the next effect without waiting for show to finish.
                    scope.launch { copyConfirmation.show(effect.message) }
                }
            }
        }
    }

    // HomeViewModel의 네비게이션 효과 처리
    LaunchedEffect(homeViewModel) {
        // collectLatest cancels unfinished handling of an older effect when a newer one arrives.
        // This detail push carries only the id, with no extra flag.
        homeViewModel.uiEffect.collectLatest { effect ->
            when (effect) {
                is HomeContract.Effect.NavigateToDetail -> {
                    navigator.push(Screen.RecordingDetail(effect.recordingId))
                }
            }
        }
    }

    // The owner string names this blocker, and active follows search, so overlays are blocked only
    // while search is open.
    BlockOverlays(
        owner = "folder_search",
        active = state.isSearchActive,
    )

    // Runs again every time search toggles. When search turns off it returns at once and does
    // nothing.
    LaunchedEffect(state.isSearchActive) {
        if (!state.isSearchActive) return@LaunchedEffect

        // Waiting 100 ms gives the search field time to be composed and attached to focusRequester
        // before focus is requested. keyboardController can be null, hence the safe call that
        // shows the keyboard.
        delay(100)
        focusRequester.requestFocus()
        keyboardController?.show()
    }

    val scrollBehavior = rememberLargeTitleScrollBehavior()
    val listState = rememberLazyListState()
    val today by rememberToday()

    // 항목별 메뉴 상태 관리
    val dialogState = rememberNoteRowDialogState()

    // Remembered per analytics instance, so the lambda keeps its identity across recompositions
    // and children receiving it are not handed a new function each time.
    val onCardAnalytics = remember(analytics) {
        { action: RecordingCardAction ->
            analytics.logRecordingCardAction(action)
        }
    }

    var showStory by remember { mutableStateOf(false) }
    var menuExpanded by remember { mutableStateOf(false) }
    // True while the user has not entered an email. onRegisterGateClick reads it to choose between
    // Register and the detail screen.
    val goToRegister = !globalUiState.userEnteredEmail

    // The pull-refresh spinner follows the home model's isRefreshing flag, and a pull sends
    // OnRefresh to the home model, not to the folder model.
    val isLoading = homeUiState.isRefreshing
    val pullRefreshState = rememberPullRefreshState(
        refreshing = isLoading,
        onRefresh = remember(homeViewModel) {
            { homeViewModel.setEvent(HomeContract.Event.OnRefresh) }
        }
    )

    // derivedStateOf lets itemCount change only when the total item count changes, not on every
    // layout pass while scrolling. previousItemCount starts at that same count, so the first check
    // sees no change.
    val itemCount by remember { derivedStateOf { listState.layoutInfo.totalItemsCount } }
    var previousItemCount by remember { mutableIntStateOf(itemCount) }

    // isHeaderVisible is passed as heightOffset < 0f: an offset of -40f gives true and 0f gives
    // false. previousItemCount is updated before the header is changed, so the next count change
    // is compared against this one.
    LaunchedEffect(itemCount) {
        val shouldExpandHeader = shouldExpandHeaderAfterContentChange(
            previousItemCount = previousItemCount,
            currentItemCount = itemCount,
            canScrollBackward = listState.canScrollBackward,
            isHeaderVisible = scrollBehavior.state.heightOffset < 0f,
        )
        previousItemCount = itemCount

        if (shouldExpandHeader) {
            // Zeroing both heightOffset and contentOffset returns the large title to its
            // zero-offset position in one step.
            scrollBehavior.state.heightOffset = 0f
            scrollBehavior.state.contentOffset = 0f
        }
    }

    // Enabled only during search, so back clears the search instead of leaving the screen.
    // Otherwise back falls through to the default handling.
    BackHandler(enabled = state.isSearchActive) {
        viewModel.setEvent(FolderContract.Event.ClearSearch)
    }

    // goToRegister is captured by value inside onRegisterGateClick, so it must be a key here;
    // without it the lambda would keep an old value. Play opens detail with a true second
    // argument, while detail opens it without one.
    val actions = remember(navigator, homeViewModel, addToFolderViewModel, goToRegister) {
        NoteRowActions(
            onPlayClick = { recording ->
                navigator.push(Screen.RecordingDetail(recording.recordingID, true))
            },
            onAiMemoClick = { recording ->
                homeViewModel.triggerRecordingProcessing(
                    recordingId = recording.recordingID,
                    actionType = recording.aiMemoAction(),
                )
            },
            onDetailClick = { recording ->
                navigator.push(Screen.RecordingDetail(recording.recordingID))
            },
            onRegisterGateClick = { recording ->
                if (goToRegister) {
                    // Reached only when no email has been entered, so the gate sends the user to
                    // registration instead of the recording.
                    navigator.push(Screen.Register)
                } else {
                    navigator.push(Screen.RecordingDetail(recording.recordingID))
                }
            },
            onShareClick = { recording ->
                homeViewModel.onShareClick(recording.recordingID)
            },
            onFavoriteToggle = { recording ->
                homeViewModel.onToggleFavorite(recording)
            },
            onMove = { recording ->
                addToFolderViewModel.prepareFolderDragAndDrop(recording.recordingID)
            },
            onRename = { recording, newTitle ->
                homeViewModel.onRenameRecording(
                    recordingId = recording.recordingID,
                    newTitle = newTitle,
                )
            },
            onDeleteAudio = { recording ->
                homeViewModel.deleteRecordingAudio(recording.recordingID)
            },
            onArchive = { recording ->
                homeViewModel.archiveRecording(recording.recordingID)
            },
            onDelete = { recording ->
                homeViewModel.deleteRecording(recordingId = recording.recordingID)
            },
            onUnarchive = { },
            onRemoveFromFolder = { recording ->
                addToFolderViewModel.removeFromFolder(recording.recordingID)
            },
        )
    }

    // Only FolderContentBase is wrapped in ZenteTroTheme. The dialogs, sheets and story composed
    // after it sit outside this theme call.
    ZenteTroTheme(LocalAppTheme.current) {
        FolderContentBase(
            scrollBehavior = scrollBehavior,
            state = state,
            navigator = navigator,
            focusRequester = focusRequester,
            keyboardController = keyboardController,
            viewModel = viewModel,
            analytics = analytics,
            menuExpanded = menuExpanded,
            labelId = labelId,
            mainUiState = mainUiState,
            recordViewModel = recordViewModel,
            mainViewModel = mainViewModel,
            recordUiState = recordUiState,
            showStory = showStory,
            pullRefreshState = pullRefreshState,
            listState = listState,
            actions = actions,
            dialogState = dialogState,
            onCardAnalytics = onCardAnalytics,
            homeUiState = homeUiState,
            today = today,
            globalUiState = globalUiState,
            homeViewModel = homeViewModel,
        )
    }

    // 이름 변경 다이얼로그
    if (state.showRenameDialog) {
        // Confirm passes the typed name to FolderViewModel as ConfirmRename. nameError and
        // isSaving flow back through state, and onClearError lets the dialog ask for the error to
        // be removed.
        FolderNameDialog(
            title = stringResource(Res.string.f1_folder_rename),
            initialName = state.folderName,
            nameError = state.nameError,
            isSaving = state.isSaving,
            onConfirm = { name -> viewModel.setEvent(FolderContract.Event.ConfirmRename(name)) },
            onClearError = { viewModel.setEvent(FolderContract.Event.ClearNameError) },
            onDismiss = { viewModel.setEvent(FolderContract.Event.CancelRename) }
        )
    }

    // 삭제 확인 다이얼로그
    if (state.showDeleteConfirm) {
        // The title is filled in with the folder name. Cancel, dismiss and back press all send
        // CancelDelete, so every exit that does not delete goes through the same event.
        AppAlert(
            title = stringResource(Res.string.f1_folder_delete_title, state.folderName),
            actions = listOf(
                AlertAction(stringResource(Res.string.cancel), AlertActionStyle.Cancel) {
                    viewModel.setEvent(FolderContract.Event.CancelDelete)
                },
                AlertAction(stringResource(Res.string.delete), AlertActionStyle.Destructive) {
                    viewModel.setEvent(FolderContract.Event.ConfirmDelete)
                },
            ),
            onDismiss = { viewModel.setEvent(FolderContract.Event.CancelDelete) },
            dismissOnBackPress = true,
            message = stringResource(Res.string.delete_label_message),
            semanticTestTag = "folder_delete_dialog",
        )
    }

    // This host receives the same actions instance as the list, so menu dialogs and rows take the
    // same paths. onDeleteConfirmed and onDeleteAudioConfirmed only log analytics events; the work
    // itself goes through the other callbacks.
    NoteRowActionHost(
        state = dialogState,
        actions = actions,
        retryLimitMaxCount = homeUiState.retryLimitMaxCount,
        shareLinkStates = homeUiState.shareLinkStates,
        onDetailClick = remember(homeViewModel) {
            { recording: Recording ->
                homeViewModel.onViewDetails(recording.recordingID)
            }
        },
        onConfirmRenameClick = remember(homeViewModel) {
            { recording: Recording ->
                homeViewModel.onConfirmRename(recording)
            }
        },
        onDeleteClick = remember(homeViewModel) {
            { recording: Recording ->
                homeViewModel.onDelete(recording)
            }
        },
        onDeleteConfirmed = remember(onCardAnalytics) {
            { onCardAnalytics(RecordingCardAction.DELETE_CONFIRMED) }
        },
        onDeleteAudioConfirmed = remember(onCardAnalytics) {
            { onCardAnalytics(RecordingCardAction.DELETE_AUDIO_CONFIRMED) }
        },
    )

    // 프리미엄 기능 다이얼로그
    if (homeUiState.showExportPremiumDialog) {
        // Confirm and cancel both dismiss the export dialog. Confirm first asks the global model
        // to show the normal paywall.
        ZenteTroDialog(
            title = stringResource(Res.string.export_premium_dialog_title),
            message = stringResource(Res.string.export_premium_dialog_message),
            confirmButtonText = stringResource(Res.string.subscribe),
            cancelButtonText = stringResource(Res.string.later),
            onConfirm = remember(globalViewModel, homeViewModel) {
                {
                    globalViewModel.setEvent(GlobalContract.Event.ShowNormalPaywall)
                    homeViewModel.dismissExportPremiumDialog()
                }
            },
            onCancel = remember(homeViewModel) {
                {
                    homeViewModel.dismissExportPremiumDialog()
                }
            }
        )
    }

    // 에러 다이얼로그
    homeUiState.error?.let { errorContent ->
        ZenteTroDialog(
            title = stringResource(errorContent.title),
            message = stringResource(errorContent.message),
            onConfirm = remember(homeViewModel) { { homeViewModel.clearError() } },
            onCancel = remember(homeViewModel) { { homeViewModel.clearError() } }
        )
    }

    // Error is shown two ways: error holds string resources and errorString holds ready text. Both
    // are cleared by the same clearError call, and if both are set, both dialogs appear.
    homeUiState.errorString?.let { errorContent ->
        ZenteTroDialog(
            title = errorContent.title,
            message = errorContent.message,
            onConfirm = remember(homeViewModel) { { homeViewModel.clearError() } },
            onCancel = remember(homeViewModel) { { homeViewModel.clearError() } }
        )
    }

    // This sheet is driven by addToFolderViewModel, the same model the row onMove action prepares
    // for moving a recording.
    AddToFolderSheet(viewModel = addToFolderViewModel)

    // RecordingSheet
    RecordingSheetHost(
        recordViewModel = recordViewModel,
        guidedRecordingShown = mainUiState.guidedRecordingShown,
        showHardPaywall = mainUiState.showHardPaywall,
        onHardPaywallAcknowledge = remember(navigator) {
            { _: Int ->
                navigator.push(Screen.Paywall(needNewUser = true))
            }
        },
        onHardPaywallDismiss = remember(mainViewModel) {
            {
                // Dismissing the hard paywall sends ShowNormalPaywall to the main model.
                // Acknowledging it ignores its Int argument and pushes Paywall with needNewUser
                // set.
                mainViewModel.setEvent(MainContract.Event.ShowNormalPaywall)
            }
        },
        onRecordScreenVisibilityChange = remember(globalViewModel) {
            {
                // Any call sets shouldScrollToTop to true, whatever the visibility change was.
                globalViewModel.shouldScrollToTop.value = true
            }
        },
        onShowNormalPaywall = remember(globalViewModel) {
            {
                // This goes to the global model, while dismissing the hard paywall sends the same
                // kind of event to the main model.
                globalViewModel.setEvent(GlobalContract.Event.ShowNormalPaywall)
            }
        }
    )

    // 통화녹음 스토리
    if (showStory) {
        // Dismissing the story sets showStory to false, which removes the story from composition
        // on the next recomposition.
        CallRecordingStory(
            onDismiss = remember { { showStory = false } }
        )
    }

    TrackScreenViewEvent(screenName = "FolderScreen")
}
