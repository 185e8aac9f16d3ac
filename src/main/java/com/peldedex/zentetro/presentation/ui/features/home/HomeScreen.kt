package com.peldedex.zentetro.presentation.ui.features.home

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.koin.koinNavigatorScreenModel
import cafe.adriel.voyager.navigator.currentOrThrow

import com.peldedex.zentetro.analytics.LocalAnalyticsHelper
import com.peldedex.zentetro.analytics.TrackScreenViewEvent
import com.peldedex.zentetro.domain.model.NoteType
import com.peldedex.zentetro.domain.model.notes.RecordingWithLabels
import com.peldedex.zentetro.navigation.LocalAppNavigator
import com.peldedex.zentetro.platform.AppCommand
import com.peldedex.zentetro.platform.DesktopCommandBus
import com.peldedex.zentetro.presentation.model.ResourceUiState
import com.peldedex.zentetro.presentation.ui.component.PartialTranscriptDialog
import com.peldedex.zentetro.presentation.ui.component.ZenteTroDialog
import com.peldedex.zentetro.presentation.ui.component.ZenteTroSelectionModeTopAppBar
import com.peldedex.zentetro.presentation.ui.component.clipboard.CopiedSnackbarHost
import com.peldedex.zentetro.presentation.ui.component.clipboard.LocalCopyConfirmationController
import com.peldedex.zentetro.presentation.ui.component.largetitle.LargeTitleTopBar
import com.peldedex.zentetro.presentation.ui.component.largetitle.rememberLargeTitleScrollBehavior
import com.peldedex.zentetro.presentation.ui.features.calendar.prompt.CalendarPromptContract
import com.peldedex.zentetro.presentation.ui.features.calendar.prompt.CalendarPromptViewModel
import com.peldedex.zentetro.presentation.ui.features.chat.ChatScreen
import com.peldedex.zentetro.presentation.ui.features.folders.AddToFolderContract
import com.peldedex.zentetro.presentation.ui.features.folders.AddToFolderSheet
import com.peldedex.zentetro.presentation.ui.features.folders.AddToFolderViewModel
import com.peldedex.zentetro.presentation.ui.features.global.GlobalContract
import com.peldedex.zentetro.presentation.ui.features.global.GlobalViewModel
import com.peldedex.zentetro.presentation.ui.features.home.component.CallImportFailedDialog
import com.peldedex.zentetro.presentation.ui.features.home.component.PremiumSubscriptionCard
import com.peldedex.zentetro.presentation.ui.features.home.component.RecordingCardAction
import com.peldedex.zentetro.presentation.ui.features.home.component.SortBottomSheet
import com.peldedex.zentetro.presentation.ui.features.home.component.TranscriptionStatusUi
import com.peldedex.zentetro.presentation.ui.features.home.component.timeline.NoteRowActionHost
import com.peldedex.zentetro.presentation.ui.features.home.component.timeline.NoteRowActions
import com.peldedex.zentetro.presentation.ui.features.home.component.timeline.NoteRowDialogState
import com.peldedex.zentetro.presentation.ui.features.home.component.timeline.NoteTimelineList
import com.peldedex.zentetro.presentation.ui.features.home.component.timeline.RowUiInputs
import com.peldedex.zentetro.presentation.ui.features.home.component.timeline.noteRowMenuEntries
import com.peldedex.zentetro.presentation.ui.features.home.component.timeline.rememberNoteRowDialogState
import com.peldedex.zentetro.presentation.ui.features.home.timeline.groupForTimeline
import com.peldedex.zentetro.presentation.ui.features.home.timeline.hasInsightContent
import com.peldedex.zentetro.presentation.ui.features.insightselection.InsightSelectionScreen
import com.peldedex.zentetro.presentation.ui.features.main.MainContract
import com.peldedex.zentetro.presentation.ui.features.main.MainViewModel
import com.peldedex.zentetro.presentation.ui.features.transcript.TranscriptScreen

import database.Recording

import kotlin.time.Clock
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.add_to_folder
import zentetro.composeapp.generated.resources.app_name
import zentetro.composeapp.generated.resources.cancel
import zentetro.composeapp.generated.resources.delete
import zentetro.composeapp.generated.resources.delete_recording_info
import zentetro.composeapp.generated.resources.empty_search_result
import zentetro.composeapp.generated.resources.export_premium_dialog_message
import zentetro.composeapp.generated.resources.export_premium_dialog_title
import zentetro.composeapp.generated.resources.home_empty_body
import zentetro.composeapp.generated.resources.home_empty_title
import zentetro.composeapp.generated.resources.home_screen_recordings_selected
import zentetro.composeapp.generated.resources.later
import zentetro.composeapp.generated.resources.subscribe

import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject

/**
 * The notes list (Home tab): search and sort in the large title, the timeline of notes, selection
 * mode with delete and move of the checked notes, and the dialogs [HomeViewModel] drives. On
 * desktop the sidebar of the main screen carries record, import and write, so there is no bottom
 * action row here; the sidebar's select and folder rows reach this screen as [AppCommand]s.
 *
 * The lambdas that capture nothing come from ComposableSingletonsHomeScreenKt, named apart from
 * the `ComposableSingletons$HomeScreenKt` class the Compose compiler generates for this file.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen() {
    // The app navigator, not the tab navigator, so pushed screens cover the whole main screen.
    val navigator = LocalAppNavigator.currentOrThrow
    val analytics = LocalAnalyticsHelper.current
    val copyConfirmation = LocalCopyConfirmationController.current
    val commandBus = koinInject<DesktopCommandBus>()
    // These three view models come straight from Koin. The calendar prompt and folder sheet models
    // come from koinNavigatorScreenModel, which ties them to the app navigator rather than to this
    // composition.
    val homeViewModel = koinInject<HomeViewModel>()
    // This is kept as a State object, not delegated, so the command collector below gets the
    // holder and is not tied to the first composition's value.
    val homeUiState = homeViewModel.uiState.collectAsState()
    val mainViewModel = koinInject<MainViewModel>()
    val mainUiState by mainViewModel.uiState.collectAsState()
    val globalViewModel = koinInject<GlobalViewModel>()
    val globalUiState by globalViewModel.uiState.collectAsState()
    val calendarPromptViewModel = navigator.koinNavigatorScreenModel<CalendarPromptViewModel>()
    val addToFolderViewModel = navigator.koinNavigatorScreenModel<AddToFolderViewModel>()
    // This is a snapshot for the current composition. Lambdas created here capture this value
    // until the next recomposition.
    val state = homeUiState.value

    // Selection state is held as MutableState objects for the same reason: the collector is
    // launched once and reads these holders, so it sees later changes.
    val inSelectionMode = remember { mutableStateOf(false) }
    // These are the ids of the checked notes. A Set means checking the same note twice keeps one
    // entry.
    val checkedRecordings = remember { mutableStateOf(emptySet<Int>()) }
    var showDeleteSelected by remember { mutableStateOf(false) }
    val listState = rememberLazyListState()
    val scrollBehavior = rememberLargeTitleScrollBehavior()
    val dialogState = rememberNoteRowDialogState()

    // Keyed on Unit, the collector starts once when the screen enters composition and is cancelled
    // when it leaves.
    LaunchedEffect(Unit) {
        commandBus.commands.collect(
            HomeScreenHomeScreenClosure3x1x1(mainViewModel, homeViewModel, inSelectionMode, checkedRecordings, homeUiState)
        )
    }
    LaunchedEffect(Unit) {
        // A refresh is requested on every entry into composition, before its effects are collected
        // with the navigator.
        calendarPromptViewModel.setEvent(CalendarPromptContract.Event.Refresh)
        calendarPromptViewModel.uiEffect.collect(HomeScreenHomeScreenClosure8x1x1(navigator))
    }
    LaunchedEffect(Unit) {
        val onEffect = HomeScreenHomeScreenClosure9x1x1(navigator, copyConfirmation)
        // The handler is built once per launch from the navigator and the copy-confirmation
        // controller of the first composition.
        homeViewModel.uiEffect.collect { onEffect(it) }
    }
    // Monitoring starts on entry. The block's last expression must be the DisposableEffectResult,
    // and it runs when the screen leaves composition.
    DisposableEffect(Unit) {
        homeViewModel.setEvent(HomeContract.Event.StartRealtimeMonitoring)
        HomeScreenHomeScreenLambdaInlinedOnDisposeClosure23x0x1(homeViewModel)
    }
    // The global flag mirrors this screen's selection mode for the other screens that read it.
    LaunchedEffect(inSelectionMode.value) {
        // This also runs on the first composition, so the global flag is set to false whenever the
        // screen appears.
        globalViewModel.setEvent(GlobalContract.Event.UpdateSelectionMode(inSelectionMode.value))
    }
    // One request clears itself after 10 s when the list cannot scroll, the other scrolls to the top.
    val shouldScrollToTop = globalViewModel.shouldScrollToTop.value
    // Both jobs are children of this effect. A new request value cancels any pending ones before
    // fresh jobs are launched.
    LaunchedEffect(shouldScrollToTop) {
        launch(block = HomeScreenHomeScreenClosure17x3x1x1x1x1(globalViewModel))
        launch(block = HomeScreenHomeScreenClosure17x3x1x1x2x1(globalViewModel, listState, scrollBehavior))
    }

    // Selection mode is left through the command bus, so the sidebar's select row follows.
    val leaveSelectionMode = { commandBus.send(AppCommand.ToggleSelectMode) }
    // This is remembered per analytics helper, so the same lambda instance is passed on every
    // recomposition.
    val onAnalytics = remember(analytics) {
        { action: RecordingCardAction ->
            analytics.logButtonClicked(action.buttonId)
        }
    }
    // The actions are rebuilt only when a key changes. The selection holders are read when an
    // action runs, so they need not be keys.
    val actions = remember(navigator, homeViewModel, addToFolderViewModel) {
        NoteRowActions(
            onOpen = { navigator.push(TranscriptScreen(it.id)) },
            onRetry = { homeViewModel.setEvent(HomeContract.Event.RetryTranscription(it)) },
            onInsights = { navigator.push(InsightSelectionScreen(it.id)) },
            onAsk = { navigator.push(ChatScreen(it.id)) },
            onShare = { homeViewModel.setEvent(HomeContract.Event.NavigateToShare(it)) },
            onCreateLink = { homeViewModel.setEvent(HomeContract.Event.OnCreateShareLink(it)) },
            onAddToFolder = {
                addToFolderViewModel.setEvent(AddToFolderContract.Event.Open(listOf(it.id), AddToFolderContract.SOURCE_ROW_MENU))
            },
            onRename = { recording, name ->
                homeViewModel.setEvent(HomeContract.Event.RenameRecordingDisplayName(recording, name))
            },
            onReTranscribe = { homeViewModel.setEvent(HomeContract.Event.RetryTranscription(it)) },
            onDeleteAudioOnly = { homeViewModel.setEvent(HomeContract.Event.DeleteRecordingAudioOnly(it)) },
            onDelete = { homeViewModel.setEvent(HomeContract.Event.DeleteRecording(it)) },
            onSelect = { recording ->
                // Checked first, so the toggle that follows keeps it (only leaving clears the set).
                checkedRecordings.value = checkedRecordings.value + recording.id
                if (!inSelectionMode.value) commandBus.send(AppCommand.ToggleSelectMode)
            },
            onAddToFolderSwipe = {
                addToFolderViewModel.setEvent(AddToFolderContract.Event.Open(listOf(it.id), AddToFolderContract.SOURCE_ROW_SWIPE))
            },
            onPartialTranscript = { homeViewModel.setEvent(HomeContract.Event.OnPartialTranscriptClicked(it.id)) },
        )
    }

    // Search and label filtering both land in filteredRecordings; otherwise the full list shows.
    val rows = state.filteredRecordings
        ?: (state.recordingList as? ResourceUiState.Success)?.data
        ?: emptyList()
    // The clock is read again only when rows changes. Grouping uses the date from that read until
    // the list changes.
    val now = remember(rows) { Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()) }
    // now.date is the key rather than now, because grouping only needs the date.
    val sections = remember(rows, state.sortOption, now.date) { groupForTimeline(rows, now.date, state.sortOption) }
    // A focused field with an empty query already counts as searching. That hides the premium card
    // and switches the empty text to the search message.
    val searching = state.isSearchActive || state.searchQuery.isNotEmpty()
    // Only Loading counts here. An Error leaves this false, so the empty content can show.
    val isLoading = state.recordingList is ResourceUiState.Loading
    // These strings are resolved in composition, because the ifEmpty lambda below is not
    // composable.
    val appName = stringResource(Res.string.app_name)
    val moveLabel = stringResource(Res.string.add_to_folder)

    Box(Modifier.fillMaxSize()) {
        // The nested-scroll connection lets list scrolling collapse the large title.
        Column(Modifier.fillMaxSize().nestedScroll(scrollBehavior.nestedScrollConnection)) {
            if (inSelectionMode.value) {
                // Delete opens the confirmation only when something is checked; with nothing
                // checked the click does nothing.
                ZenteTroSelectionModeTopAppBar(
                    onCloseClicked = leaveSelectionMode,
                    onDeleteClicked = { if (checkedRecordings.value.isNotEmpty()) showDeleteSelected = true },
                    selectedItemsSize = checkedRecordings.value.size,
                )
                Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), horizontalArrangement = Arrangement.End) {
                    // The checked ids are copied to a list before leaveSelectionMode runs, so the
                    // sheet keeps them once selection ends.
                    TextButton(
                        enabled = checkedRecordings.value.isNotEmpty(),
                        onClick = {
                            addToFolderViewModel.setEvent(
                                AddToFolderContract.Event.Open(checkedRecordings.value.toList(), AddToFolderContract.SOURCE_BULK)
                            )
                            leaveSelectionMode()
                        },
                    ) { Text(moveLabel) }
                    TextButton(onClick = leaveSelectionMode, content = ComposableSingletonsHomeScreenKt.`lambda$-117223940`)
                }
            } else {
                // An empty selectedLabelName means no label is selected, so the title falls back
                // to the app name.
                LargeTitleTopBar(
                    title = state.selectedLabelName.ifEmpty { appName },
                    scrollBehavior = scrollBehavior,
                    actions = {
                        IconButton(
                            onClick = { homeViewModel.setEvent(HomeContract.Event.ShowSortBottomSheet) },
                            content = ComposableSingletonsHomeScreenKt.`lambda$-1115233288`,
                        )
                    },
                    belowTitle = {
                        HomeSearchField(
                            query = state.searchQuery,
                            active = state.isSearchActive,
                            onEvent = homeViewModel::setEvent,
                        )
                    },
                )
            }
            // The progress indicator shows during the first load, a refresh or a recording sync.
            AnimatedVisibility(
                visible = isLoading || state.isRefreshing || state.isSyncingRecordings,
                content = ComposableSingletonsHomeScreenKt.`lambda$329676485`,
            )
            NoteTimelineList(
                sections = sections,
                listState = listState,
                actions = actions,
                dialogState = dialogState,
                maxRetryCount = state.retryLimitMaxCount,
                isInSelectionMode = inSelectionMode.value,
                resetKey = listOf(state.searchQuery, state.sortOption, state.selectedLabelId),
                checkedIds = checkedRecordings.value,
                onCheckedChange = { recording, checked ->
                    checkedRecordings.value = if (checked) {
                        // Adding an id that is present, or removing one that is absent, leaves the
                        // set unchanged, so repeated callbacks change nothing.
                        checkedRecordings.value + recording.id
                    } else {
                        checkedRecordings.value - recording.id
                    }
                },
                rowState = { item -> homeRowInputs(homeViewModel, item) },
                now = now,
                fontScale = globalUiState.fontSize.multiplier,
                useCompactRows = mainUiState.homeFlags.timelineV2,
                legacyRow = { item -> HomeLegacyRow(item, actions, inSelectionMode.value) },
                menuEntriesFor = { timelineRowMenuEntries(it, actions, dialogState, onAnalytics, state.retryLimitMaxCount) },
                onAnalytics = onAnalytics,
                headerContent = {
                    // The premium card stays off while searching or selecting, like the tips.
                    if (!state.userIsSubscribed && !searching && !inSelectionMode.value) {
                        item(key = "premium_card") {
                            PremiumSubscriptionCard(
                                onClick = { mainViewModel.setEvent(MainContract.Event.ShowNormalPaywall) },
                                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                            )
                        }
                    }
                },
                emptyContent = if (isLoading) null else {
                    {
                        // Empty content is null while loading, so nothing shows before the list
                        // arrives. A search with no hits gets its own text instead of the
                        // empty-home message.
                        if (searching) {
                            Text(
                                text = stringResource(Res.string.empty_search_result),
                                modifier = Modifier.fillMaxWidth().padding(32.dp),
                                textAlign = TextAlign.Center,
                            )
                        } else {
                            ComposableSingletonsHomeScreenKt.`lambda$-1386530087`()
                        }
                    }
                },
                openProcessingRows = state.openProcessingRows,
            )
        }
        // The snackbar host is placed in the Box after the list, so it is drawn over the notes at
        // the bottom.
        CopiedSnackbarHost(modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 24.dp))
    }

    HomeDialogs(state, homeViewModel, mainViewModel, globalViewModel)

    HomeNoteRowActionHost(homeViewModel, state, dialogState, actions)

    if (showDeleteSelected) {
        // Only checked notes still present in rows are deleted. A checked id hidden by the current
        // search or label is dropped. The checked set is read before leaveSelectionMode.
        ZenteTroDialog(
            onDismiss = { showDeleteSelected = false },
            onConfirm = {
                val checked = checkedRecordings.value
                val recordings = rows.map { it.recording }.filter { it.id in checked }.toSet()
                homeViewModel.setEvent(HomeContract.Event.DeleteMultipleRecordings(recordings))
                showDeleteSelected = false
                leaveSelectionMode()
            },
            title = stringResource(Res.string.home_screen_recordings_selected, checkedRecordings.value.size),
            message = stringResource(Res.string.delete_recording_info),
            positiveButtonText = stringResource(Res.string.delete),
            negativeButtonText = stringResource(Res.string.cancel),
            destructive = true,
        )
    }

    // The sheet state is remembered inside the condition, so each opening starts from a fresh,
    // fully expanded state.
    if (state.showSortBottomSheet) {
        SortBottomSheet(
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            currentSortOption = state.sortOption,
            onSortOptionSelected = { homeViewModel.setEvent(HomeContract.Event.SortRecordings(it)) },
            onDismiss = { homeViewModel.setEvent(HomeContract.Event.DismissSortBottomSheet) },
        )
    }

    // Row and bulk moves open the same folder sheet.
    AddToFolderSheet(viewModel = addToFolderViewModel)

    TrackScreenViewEvent(screenName = "HomeScreen")
}

/** The search field under the large title: each edit searches, the close icon clears. */
@Composable
private fun HomeSearchField(query: String, active: Boolean, onEvent: (HomeContract.Event) -> Unit) {
    // Focus sends ActivateSearch only when search is not already active, so refocusing does not
    // resend it.
    TextField(
        value = query,
        onValueChange = { onEvent(HomeContract.Event.SearchRecordings(it)) },
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp)
            .onFocusChanged { if (it.isFocused && !active) onEvent(HomeContract.Event.ActivateSearch) },
        placeholder = ComposableSingletonsHomeScreenKt.`lambda$-474970183`,
        trailingIcon = if (active || query.isNotEmpty()) {
            {
                IconButton(
                    onClick = { onEvent(HomeContract.Event.ClearSearch) },
                    content = ComposableSingletonsHomeScreenKt.`lambda$56846153`,
                )
            }
        } else {
            // There is no clear icon while the field is inactive and empty.
            null
        },
        singleLine = true,
    )
}

/**
 * Upload progress and file presence of one row; the file check reruns only when a field that
 * affects it changes.
 */
@Composable
internal fun homeRowInputs(homeViewModel: HomeViewModel, item: RecordingWithLabels): RowUiInputs {
    val recording = item.recording
    // audioDeleted and transcriptionStatus are keys because either can change whether the file
    // exists while fileName stays the same.
    val fileExists = remember(recording.fileName, recording.audioDeleted, recording.transcriptionStatus) {
        homeViewModel.doesRecordingFileExist(recording.fileName)
    }
    return RowUiInputs(item.uploadProgress, fileExists)
}

/** The menu of a home or folder timeline row: [noteRowMenuEntries] for the row's note. */
@Composable
internal fun timelineRowMenuEntries(
    item: RecordingWithLabels,
    actions: NoteRowActions,
    dialogs: NoteRowDialogState,
    analytics: (RecordingCardAction) -> Unit,
    maxRetryCount: Int,
) = item.recording.let {
    // A note counts as text when its noteType equals NoteType.TEXT.type. That flag and
    // hasInsightContent choose the menu entries.
    noteRowMenuEntries(it, it.noteType == NoteType.TEXT.type, hasInsightContent(it), actions, dialogs, analytics, maxRetryCount)
}

/** The row shown when the compact timeline rows are off: the title and the transcription status. */
@Composable
private fun HomeLegacyRow(item: RecordingWithLabels, actions: NoteRowActions, inSelectionMode: Boolean) {
    val recording: Recording = item.recording
    // In selection mode the row ignores taps, so the timeline's check handling is not overridden
    // by opening the note.
    Column(
        Modifier
            .fillMaxWidth()
            .clickable(enabled = !inSelectionMode) { actions.onOpen(recording) }
            .padding(horizontal = 16.dp, vertical = 12.dp),
    ) {
        Text(recording.displayName, style = MaterialTheme.typography.titleMedium)
        TranscriptionStatusUi(
            recording = recording,
            onClickRetry = { actions.onRetry(recording) },
            uploadProgress = item.uploadProgress,
        )
    }
}

/** The state-driven dialogs of the notes list. */
@Composable
private fun HomeDialogs(
    state: HomeContract.State,
    homeViewModel: HomeViewModel,
    mainViewModel: MainViewModel,
    globalViewModel: GlobalViewModel,
) {
    // onDismissRequest does nothing, so back and outside taps cannot close this dialog. It goes
    // away only when isProcessingSharedFile turns false.
    if (state.isProcessingSharedFile) {
        AlertDialog(
            onDismissRequest = {},
            confirmButton = ComposableSingletonsHomeScreenKt.`lambda$760362443`,
            title = ComposableSingletonsHomeScreenKt.`lambda$954511943`,
            text = ComposableSingletonsHomeScreenKt.`lambda$2076791142`,
        )
    }
    // How-to dismisses the failure first, then sets the global flag that opens the call recording
    // guide.
    state.callImportFailure?.let { failure ->
        CallImportFailedDialog(
            failure = failure,
            onTryAgain = { homeViewModel.setEvent(HomeContract.Event.RetryCallImport) },
            onHowTo = {
                homeViewModel.setEvent(HomeContract.Event.DismissCallImportFailure)
                globalViewModel.openCallRecordingGuide.value = true
            },
            onDismiss = { homeViewModel.setEvent(HomeContract.Event.DismissCallImportFailure) },
        )
    }
    // Subscribe reports the choice to the home view model before the paywall is opened.
    if (state.showSharedFileSubscriptionDialog) {
        ZenteTroDialog(
            onDismiss = { homeViewModel.setEvent(HomeContract.Event.DismissSharedFileSubscriptionDialog) },
            onConfirm = {
                homeViewModel.setEvent(HomeContract.Event.SubscribeFromSharedFileDialog)
                mainViewModel.setEvent(MainContract.Event.ShowNormalPaywall)
            },
            title = state.sharedFileSubscriptionDialogTitle,
            message = state.sharedFileSubscriptionDialogMessage,
            positiveButtonText = stringResource(Res.string.subscribe),
            negativeButtonText = stringResource(Res.string.later),
        )
    }
    if (state.showExportPremiumDialog) {
        // Both buttons dismiss the dialog; confirming opens the paywall first.
        ZenteTroDialog(
            onDismiss = { homeViewModel.dismissExportPremiumDialog() },
            onConfirm = {
                mainViewModel.setEvent(MainContract.Event.ShowNormalPaywall)
                homeViewModel.dismissExportPremiumDialog()
            },
            title = stringResource(Res.string.export_premium_dialog_title),
            message = stringResource(Res.string.export_premium_dialog_message),
            positiveButtonText = stringResource(Res.string.subscribe),
            negativeButtonText = stringResource(Res.string.later),
        )
    }
    state.partialDialog?.let { dialog ->
        PartialTranscriptDialog(
            state = dialog,
            onUpgrade = {
                homeViewModel.setEvent(HomeContract.Event.OnPartialUpgradeClicked)
                mainViewModel.setEvent(MainContract.Event.ShowNormalPaywall)
            },
            onConfirm = { homeViewModel.setEvent(HomeContract.Event.OnFullTranscriptionConfirmed) },
            onDismiss = { homeViewModel.setEvent(HomeContract.Event.OnPartialDialogDismissed) },
        )
    }
    // Either error form clears through the same call.
    state.error?.let { error ->
        ZenteTroDialog(
            onDismiss = { homeViewModel.clearError() },
            onConfirm = { homeViewModel.clearError() },
            title = stringResource(error.title),
            message = stringResource(error.message),
        )
    }
    // errorString holds text that is already resolved, while error holds resource ids. The two are
    // independent, so if both are set, both dialogs show.
    state.errorString?.let { error ->
        ZenteTroDialog(
            onDismiss = { homeViewModel.clearError() },
            onConfirm = { homeViewModel.clearError() },
            title = error.title,
            message = error.message,
        )
    }
}

/** The empty notes list: nothing recorded, imported or written yet. */
@Composable
internal fun EmptyRecordingHomeScreen() {
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 32.dp, vertical = 48.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(stringResource(Res.string.home_empty_title), style = MaterialTheme.typography.titleMedium)
        Text(
            stringResource(Res.string.home_empty_body),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
    }
}

/** The row dialogs and the share-link sheet on the home view model, for the home and folder lists. */
@Composable
internal fun HomeNoteRowActionHost(
    homeViewModel: HomeViewModel,
    state: HomeContract.State,
    dialogState: NoteRowDialogState,
    actions: NoteRowActions,
) {
    // The share-link toggle and copy go through the home view model. Dismissing sends only the
    // note's id.
    NoteRowActionHost(
        state = dialogState,
        actions = actions,
        maxRetryCount = state.retryLimitMaxCount,
        shareLinkStates = state.shareLinkStates,
        onToggleShareLink = { homeViewModel.setEvent(HomeContract.Event.OnToggleShareLink(it)) },
        onCopyShareLink = { homeViewModel.setEvent(HomeContract.Event.OnCopyShareLink(it)) },
        onDismissShareLink = { homeViewModel.setEvent(HomeContract.Event.DismissShareLinkSheet(it.id)) },
    )
}
