/*
 * Shows one folder's notes, identified by labelId, in a large-title screen. FolderViewModel
 * provides the folder's name, count, rows, search and dialog flags. The injected Home, Main,
 * Global and Record view models supply row state, call-recording flags, font scale and recording
 * controls. While the content is in composition, it publishes the folder as the selected label to
 * GlobalViewModel and holds a realtime coordinator registration under a per-folder owner key. Both
 * effect streams are collected for as long as their view model instance stays the same. The rename
 * and delete dialogs appear from the folder state's editing and confirmingDelete flags.
 */
package com.peldedex.zentetro.presentation.ui.features.folders

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.ScreenKey
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.koin.koinNavigatorScreenModel
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.currentOrThrow
import com.peldedex.zentetro.analytics.LocalAnalyticsHelper
import com.peldedex.zentetro.data.realtime.RecordingRealtimeCoordinator
import com.peldedex.zentetro.navigation.LocalAppNavigator
import com.peldedex.zentetro.presentation.ui.component.ZenteTroDialog
import com.peldedex.zentetro.presentation.ui.component.clipboard.CopiedSnackbarHost
import com.peldedex.zentetro.presentation.ui.component.clipboard.LocalCopyConfirmationController
import com.peldedex.zentetro.presentation.ui.component.largetitle.LargeTitleTopBar
import com.peldedex.zentetro.presentation.ui.component.largetitle.rememberLargeTitleScrollBehavior
import com.peldedex.zentetro.presentation.ui.features.folders.component.FolderNameDialog
import com.peldedex.zentetro.presentation.ui.features.global.GlobalContract
import com.peldedex.zentetro.presentation.ui.features.global.GlobalViewModel
import com.peldedex.zentetro.presentation.ui.features.home.HomeContract
import com.peldedex.zentetro.presentation.ui.features.home.HomeViewModel
import com.peldedex.zentetro.presentation.ui.features.home.homeRowInputs
import com.peldedex.zentetro.presentation.ui.features.home.component.HomeActionRow
import com.peldedex.zentetro.presentation.ui.features.home.component.RecordButtonState
import com.peldedex.zentetro.presentation.ui.features.home.component.RecordingCardAction
import com.peldedex.zentetro.presentation.ui.features.home.component.showHomeActionRow
import com.peldedex.zentetro.presentation.ui.features.home.HomeNoteRowActionHost
import com.peldedex.zentetro.presentation.ui.features.home.component.timeline.NoteRowActions
import com.peldedex.zentetro.presentation.ui.features.home.component.timeline.NoteTimelineList
import com.peldedex.zentetro.presentation.ui.features.home.component.timeline.rememberNoteRowDialogState
import com.peldedex.zentetro.presentation.ui.features.home.timelineRowMenuEntries
import com.peldedex.zentetro.presentation.ui.features.home.timeline.groupForTimeline
import com.peldedex.zentetro.presentation.ui.features.main.MainContract
import com.peldedex.zentetro.presentation.ui.features.main.MainViewModel
import com.peldedex.zentetro.presentation.ui.features.main.component.CallRecordingStory
import com.peldedex.zentetro.presentation.ui.features.record.RecordContract
import com.peldedex.zentetro.presentation.ui.features.record.RecordViewModel
import com.peldedex.zentetro.presentation.ui.features.uploadaudio.UploadAudioScreen
import com.peldedex.zentetro.presentation.ui.features.writenote.WriteNoteScreen
import kotlin.time.Clock
import kotlinx.coroutines.delay
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import org.jetbrains.compose.resources.pluralStringResource
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject
import org.koin.core.parameter.parametersOf
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.cancel
import zentetro.composeapp.generated.resources.delete
import zentetro.composeapp.generated.resources.delete_label_message
import zentetro.composeapp.generated.resources.f1_folder_delete_title
import zentetro.composeapp.generated.resources.f1_folder_note_count
import zentetro.composeapp.generated.resources.f1_folder_rename

/**
 * uniqueScreenKey is read once into key, so two FolderScreen instances for the same labelId are
 * still separate entries on the back stack.
 */
data class FolderScreen(val labelId: Long) : Screen {
    override val key: ScreenKey = uniqueScreenKey

    @Composable
    override fun Content() {
        // labelId is passed as a Koin parameter so the model is built for this folder, and
        // koinScreenModel ties the model's lifetime to this screen.
        val viewModel = koinScreenModel<FolderViewModel>(parameters = { parametersOf(labelId) })

        FolderContent(
            labelId = labelId,
            viewModel = viewModel
        )
    }
}

/**
 * The folder's content: its name and note count in the large title with the rename/delete menu,
 * search and Ask above the notes, the notes as the home timeline, and the rename and delete
 * dialogs. Row actions go to [HomeViewModel], as on the home list; opening a note pushes its
 * transcript.
 */
@Composable
fun FolderContent(
    labelId: Long,
    viewModel: FolderViewModel,
) {
    // currentOrThrow fails if no LocalAppNavigator has been provided above this content.
    val navigator = LocalAppNavigator.currentOrThrow
    val analytics = LocalAnalyticsHelper.current
    val copyConfirmation = LocalCopyConfirmationController.current
    val scope = rememberCoroutineScope()
    val state = viewModel.uiState.collectAsState()
    val homeViewModel = koinInject<HomeViewModel>()
    val homeUiState = homeViewModel.uiState.collectAsState()
    val mainViewModel = koinInject<MainViewModel>()
    val mainUiState = mainViewModel.uiState.collectAsState()
    val globalViewModel = koinInject<GlobalViewModel>()
    val globalUiState = globalViewModel.uiState.collectAsState()
    // This model is scoped to the navigator rather than this screen, so it outlives this screen
    // and is the same instance that other screens in that navigator resolve.
    val addToFolderViewModel = navigator.koinNavigatorScreenModel<AddToFolderViewModel>()
    val realtimeCoordinator = koinInject<RecordingRealtimeCoordinator>()
    val recordViewModel = koinInject<RecordViewModel>()
    val recordUiState = recordViewModel.uiState.collectAsState()
    // This flag controls the call-recording story overlay drawn after the main Box.
    val showStory = remember { mutableStateOf(false) }
    val menuExpanded = remember { mutableStateOf(false) }
    val listState = rememberLazyListState()
    val scrollBehavior = rememberLargeTitleScrollBehavior()
    val dialogState = rememberNoteRowDialogState()
    val today = rememberToday()
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current

    // Collection is keyed on the view model, so it restarts only if a different instance arrives,
    // and it is cancelled when this content leaves composition.
    LaunchedEffect(viewModel) {
        viewModel.uiEffect.collect(FolderScreenFolderContentClosure3x1x1(navigator, scope, copyConfirmation))
    }
    // Home effects, such as those raised by row actions, are handled here with only the navigator
    // available to the handler.
    LaunchedEffect(homeViewModel) {
        val onEffect = FolderScreenFolderContentClosure4x1x1(navigator)
        homeViewModel.uiEffect.collect { onEffect(it) }
    }
    // The search field is focused once it has entered composition.
    LaunchedEffect(state.value.searchActive) {
        if (state.value.searchActive) {
            // The short wait gives the search field time to attach focusRequester; requesting
            // focus through a requester that is not yet attached to any node fails.
            delay(100)
            focusRequester.requestFocus()
            // If no software keyboard controller is available, only focus is requested.
            keyboardController?.show()
        }
    }
    // This runs again whenever labelId changes; the object returned below runs on that change and
    // when the content leaves composition.
    DisposableEffect(labelId) {
        globalViewModel.setEvent(GlobalContract.Event.SetSelectedLabelId(labelId.toInt()))
        FolderScreenFolderContentLambdaInlinedOnDisposeClosure6x0x1(globalViewModel)
    }
    DisposableEffect(labelId) {
        // For labelId 42 the owner is "folder-42", and the same string goes to the dispose object,
        // so the acquire and its counterpart name one owner.
        val owner = "folder-$labelId"
        realtimeCoordinator.acquire(owner)
        FolderScreenFolderContentLambdaInlinedOnDisposeClosure7x0x1(realtimeCoordinator, owner)
    }

    // Remembering the callback keeps its identity stable across recompositions, so it only changes
    // when analytics does.
    val onAnalytics = remember(analytics) {
        { action: RecordingCardAction -> folderContentLogButton(analytics, action) }
    }
    // Chat from a folder row needs an entered email; without one the row opens registration.
    val goToRegister = !globalUiState.value.userEnteredEmail
    // goToRegister is a key so the actions are rebuilt when the email status changes; without it,
    // onAsk would keep the flag captured at first composition.
    val actions = remember(navigator, homeViewModel, addToFolderViewModel, goToRegister) {
        NoteRowActions(
            onOpen = { folderContentOpenTranscript(navigator, it) },
            onRetry = { folderContentRetry(homeViewModel, it) },
            onInsights = { folderContentOpenInsights(navigator, it) },
            onAsk = { folderContentOpenChatOrRegister(goToRegister, navigator, it) },
            onShare = { folderContentShare(homeViewModel, it) },
            onCreateLink = { folderContentCreateShareLink(homeViewModel, it) },
            onAddToFolder = { folderContentAddFromMenu(addToFolderViewModel, it) },
            onRename = { recording, name -> folderContentRename(homeViewModel, recording, name) },
            onReTranscribe = { folderContentRetryRow(homeViewModel, it) },
            onDeleteAudioOnly = { folderContentDeleteAudio(homeViewModel, it) },
            onDelete = { folderContentDelete(homeViewModel, it) },
            // A folder has no selection mode.
            onSelect = { folderContentIgnore(it) },
            onAddToFolderSwipe = { folderContentAddFromSwipe(addToFolderViewModel, it) },
        )
    }

    val folderState = state.value
    val homeState = homeUiState.value
    val rows = folderState.rows
    // The current time is recomputed only when rows change, so the times used for rows stay fixed
    // between row updates.
    val now = remember(rows) { Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()) }
    // Grouping runs again only when rows, sort or today's value changes, not on every
    // recomposition.
    val sections = remember(rows, folderState.sort, today.value) { groupForTimeline(rows, today.value, folderState.sort) }
    // Searching is true while the field is open or while a query is left over after it closes, and
    // FolderEmpty is told which case applies.
    val searching = folderState.searchActive || folderState.query.isNotEmpty()

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().nestedScroll(scrollBehavior.nestedScrollConnection)) {
            LargeTitleTopBar(
                title = folderState.folderName,
                scrollBehavior = scrollBehavior,
                subtitle = pluralStringResource(Res.plurals.f1_folder_note_count, folderState.noteCount, folderState.noteCount),
                navigationIcon = { folderBackButton(navigator) },
                actions = { FolderTopBarActions(analytics, viewModel, menuExpanded) },
                belowTitle = {
                    if (folderState.searchActive) {
                        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            // The RowScope is passed as `this` so the field can use row-scoped
                            // modifiers.
                            folderSearchField(focusRequester, keyboardController, viewModel, state, this)
                        }
                    } else {
                        FolderSearchRow(analytics, viewModel, navigator, labelId, state, mainUiState)
                    }
                },
            )
            // Selection is disabled here: isInSelectionMode is false, checkedIds is empty and
            // onCheckedChange does nothing.
            NoteTimelineList(
                sections = sections,
                listState = listState,
                actions = actions,
                dialogState = dialogState,
                maxRetryCount = homeState.retryLimitMaxCount,
                isInSelectionMode = false,
                resetKey = listOf(folderState.searchActive, folderState.query, folderState.sort),
                checkedIds = emptySet(),
                onCheckedChange = { _, _ -> },
                rowState = { homeRowInputs(homeViewModel, it) },
                now = now,
                fontScale = globalUiState.value.fontSize.multiplier,
                // The folder list always shows the compact rows, so the legacy row is never composed.
                useCompactRows = true,
                legacyRow = {},
                menuEntriesFor = { timelineRowMenuEntries(it, actions, dialogState, onAnalytics, homeState.retryLimitMaxCount) },
                onAnalytics = onAnalytics,
                emptyContent = if (folderState.isLoading) null else {
                    { FolderEmpty(searching, Modifier.fillParentMaxWidth().heightIn(min = 240.dp)) }
                },
                openProcessingRows = homeState.openProcessingRows,
            )
        }
        // Record, import and write here file the new note straight into this folder.
        if (showHomeActionRow(true, false, folderState.searchActive)) {
            // The button state is rebuilt from the shared record state on every recomposition, so
            // idle, in-progress, paused and elapsed time follow recordings started from any
            // screen.
            val record = recordUiState.value
            HomeActionRow(
                RecordButtonState(record.recordingIdle, record.recordingInProgress, record.recordingPaused, record.elapsedTime),
                onRecord = {
                    analytics.logButtonClicked("folder_screen_record")
                    recordViewModel.setEvent(RecordContract.Event.SetFileIntoFolder(labelId))
                    recordViewModel.setEvent(RecordContract.Event.ShowRecordingSheet)
                },
                onImport = { analytics.logButtonClicked("folder_screen_import"); navigator.push(UploadAudioScreen(labelId)) },
                onWriteNote = { analytics.logButtonClicked("folder_screen_write_note"); navigator.push(WriteNoteScreen(labelId = labelId)) },
                onCallRecording = {
                    analytics.logButtonClicked("folder_screen_call_recording")
                    mainViewModel.setEvent(MainContract.Event.MarkCallRecordingMenuSeen)
                    showStory.value = true
                },
                showCallRecordingNew = !mainUiState.value.callRecordingMenuSeen,
                modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 16.dp),
            )
        }
        // Declared after the action row in the Box, the snackbar host draws above it, and it sits
        // 24dp from the bottom against the row's 16dp.
        CopiedSnackbarHost(modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 24.dp))
    }

    // The story sits outside the Box, so it is composed over the whole content rather than aligned
    // within it.
    if (showStory.value) {
        // Closing only hides the story, while finishing also reports completion to MainViewModel.
        CallRecordingStory(
            onClose = { showStory.value = false },
            onFinished = {
                showStory.value = false
                mainViewModel.setEvent(MainContract.Event.CallRecordingGuideFinished)
            },
        )
    }

    // This host works from the same dialogState and actions given to NoteTimelineList, so row
    // menus and their dialogs share one state.
    HomeNoteRowActionHost(homeViewModel, homeState, dialogState, actions)

    // The rename dialog stays visible while editing is true. Typing clears any name error, and
    // dismissal cancels the rename through the view model rather than locally.
    if (folderState.editing) {
        FolderNameDialog(
            title = stringResource(Res.string.f1_folder_rename),
            initialName = folderState.folderName,
            error = folderState.nameError,
            isSaving = folderState.saving,
            onSubmit = { viewModel.setEvent(FolderContract.Event.Rename(it)) },
            onEdit = { viewModel.setEvent(FolderContract.Event.ClearNameError) },
            onDismiss = { viewModel.setEvent(FolderContract.Event.CancelRename) },
        )
    }
    // Both buttons only send events; the folder state's confirmingDelete flag decides when the
    // dialog disappears.
    if (folderState.confirmingDelete) {
        ZenteTroDialog(
            onDismiss = { viewModel.setEvent(FolderContract.Event.CancelDelete) },
            onConfirm = { viewModel.setEvent(FolderContract.Event.ConfirmDelete) },
            title = stringResource(Res.string.f1_folder_delete_title, folderState.folderName),
            message = stringResource(Res.string.delete_label_message),
            positiveButtonText = stringResource(Res.string.delete),
            negativeButtonText = stringResource(Res.string.cancel),
            destructive = true,
        )
    }
}
