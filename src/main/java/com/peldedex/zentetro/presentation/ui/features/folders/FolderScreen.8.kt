/*
 * Builds the folder screen's Scaffold, passing each slot (top bar, floating action button, body)
 * to its own composable with the parameters that slot needs. The two MutableState flags,
 * menuExpanded and showStory, are created elsewhere and shared down so the top bar and the button
 * can read and flip them. The small handlers below do no work themselves: each turns a user action
 * into an event for FolderViewModel or HomeViewModel, or pushes the transcript screen onto the
 * Voyager navigator.
 */
package com.peldedex.zentetro.presentation.ui.features.folders

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.pullrefresh.PullRefreshState
import androidx.compose.material3.FabPosition
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.SoftwareKeyboardController
import cafe.adriel.voyager.navigator.Navigator
import com.peldedex.zentetro.analytics.UnifiedAnalyticsHelper
import com.peldedex.zentetro.presentation.ui.component.largetitle.LargeTitleScrollBehavior
import com.peldedex.zentetro.presentation.ui.features.home.HomeContract
import com.peldedex.zentetro.presentation.ui.features.home.HomeViewModel
import com.peldedex.zentetro.presentation.ui.features.home.component.timeline.NoteRowActions
import com.peldedex.zentetro.presentation.ui.features.home.component.timeline.NoteRowDialogState
import com.peldedex.zentetro.presentation.ui.features.main.MainContract
import com.peldedex.zentetro.presentation.ui.features.main.MainViewModel
import com.peldedex.zentetro.presentation.ui.features.record.RecordContract
import com.peldedex.zentetro.presentation.ui.features.record.RecordViewModel
import com.peldedex.zentetro.presentation.ui.features.transcript.TranscriptScreen
import database.Recording

// Scaffold of the folder screen: top bar, centered record button and the note list body.
@Composable
private fun folderContentScaffold(
    scrollBehavior: LargeTitleScrollBehavior,
    state: FolderContract.State,
    navigator: Navigator,
    focusRequester: FocusRequester,
    keyboardController: SoftwareKeyboardController?,
    viewModel: FolderViewModel,
    analytics: UnifiedAnalyticsHelper,
    menuExpanded: androidx.compose.runtime.MutableState<Boolean>,
    labelId: Long,
    mainUiState: MainContract.State,
    recordViewModel: RecordViewModel,
    mainViewModel: MainViewModel,
    recordUiState: RecordContract.State,
    showStory: androidx.compose.runtime.MutableState<Boolean>,
    pullRefreshState: PullRefreshState,
    listState: LazyListState,
    rowActions: NoteRowActions,
    dialogState: NoteRowDialogState,
    onCardAnalytics: (String) -> Unit,
    homeUiState: HomeContract.State,
    today: java.time.LocalDate,
    globalUiState: com.peldedex.zentetro.presentation.ui.features.globalchat.GlobalChatContract.State,
    homeViewModel: HomeViewModel,
) {
    // The nestedScroll modifier sends scroll events from scrollable content inside the Scaffold to
    // scrollBehavior's connection. The same scrollBehavior is also passed to the top bar. Zero
    // contentWindowInsets means the Scaffold adds no system-bar insets to paddingValues, so the
    // padding handed to the body only reflects the slots the Scaffold lays out.
    Scaffold(
        modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            folderContentTopBar(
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
            )
        },
        floatingActionButton = {
            folderContentFab(
                analytics = analytics,
                recordViewModel = recordViewModel,
                labelId = labelId,
                navigator = navigator,
                mainViewModel = mainViewModel,
                state = state,
                recordUiState = recordUiState,
                showStory = showStory,
                mainUiState = mainUiState,
            )
        },
        floatingActionButtonPosition = FabPosition.Center,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { paddingValues ->
        folderContentBody(
            pullRefreshState = pullRefreshState,
            labelId = labelId,
            listState = listState,
            rowActions = rowActions,
            dialogState = dialogState,
            onCardAnalytics = onCardAnalytics,
            state = state,
            homeUiState = homeUiState,
            today = today,
            globalUiState = globalUiState,
            homeViewModel = homeViewModel,
            paddingValues = paddingValues,
        )
    }
}

/**
 * Wraps the entered text unchanged in a Rename event. Whether an empty or duplicate name is
 * accepted depends on how FolderViewModel handles the event.
 */
private fun onRename(viewModel: FolderViewModel, name: String) =
    viewModel.setEvent(FolderContract.Event.Rename(name))

/**
 * Folder notes share the home screen's share-link handling, so this event goes to HomeViewModel,
 * not FolderViewModel, and carries the whole Recording.
 */
private fun onToggleShareLink(
    homeViewModel: HomeViewModel, r: Recording,
) = homeViewModel.setEvent(HomeContract.Event.OnToggleShareLink(r))

/**
 * Like the toggle, this passes the full Recording to HomeViewModel and leaves producing the link
 * to its event handling.
 */
private fun onCopyShareLink(
    homeViewModel: HomeViewModel, r: Recording,
) = homeViewModel.setEvent(HomeContract.Event.OnCopyShareLink(r))

/**
 * Unlike the two events above, this one carries only r.id, so the Recording here serves only to
 * supply its id.
 */
private fun onDismissShareLinkSheet(
    homeViewModel: HomeViewModel, r: Recording,
) = homeViewModel.setEvent(HomeContract.Event.DismissShareLinkSheet(r.id))

private fun openTranscript(navigator: Navigator, recordingId: Int) {
    // push puts the transcript on top of the navigator's stack, so going back pops it and returns
    // to this folder screen.
    navigator.push(TranscriptScreen(recordingId))
}
