/*
 * Builds the Compose pieces of a folder screen: the large-title top bar, an action row for
 * creating notes in the folder, an empty-state list item, and the inputs and menu entries for each
 * note row. The folder state drives the top bar text and whether the action row shows, and search
 * activity swaps the navigation icon and large title for a search row. Each creation path receives
 * labelId, so a new recording, import or written note is placed in this folder.
 */
package com.peldedex.zentetro.presentation.ui.features.folders

import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.Navigator
import com.peldedex.zentetro.analytics.UnifiedAnalyticsHelper
import com.peldedex.zentetro.domain.model.NoteType
import com.peldedex.zentetro.domain.model.notes.RecordingWithLabels
import com.peldedex.zentetro.presentation.ui.component.largetitle.LargeTitleScrollBehavior
import com.peldedex.zentetro.presentation.ui.component.largetitle.LargeTitleTopBar
import com.peldedex.zentetro.presentation.ui.features.home.HomeContract
import com.peldedex.zentetro.presentation.ui.features.home.HomeViewModel
import com.peldedex.zentetro.presentation.ui.features.home.component.HomeActionRow
import com.peldedex.zentetro.presentation.ui.features.home.component.RecordButtonState
import com.peldedex.zentetro.presentation.ui.features.home.component.showHomeActionRow
import com.peldedex.zentetro.presentation.ui.features.home.component.timeline.NoteRowActions
import com.peldedex.zentetro.presentation.ui.features.home.component.timeline.NoteRowDialogState
import com.peldedex.zentetro.presentation.ui.features.home.component.timeline.RowUiInputs
import com.peldedex.zentetro.presentation.ui.features.home.component.timeline.noteRowMenuEntries
import com.peldedex.zentetro.presentation.ui.features.home.timeline.hasInsightContent
import com.peldedex.zentetro.presentation.ui.features.main.MainContract
import com.peldedex.zentetro.presentation.ui.features.main.MainViewModel
import com.peldedex.zentetro.presentation.ui.features.record.RecordContract
import com.peldedex.zentetro.presentation.ui.features.record.RecordViewModel
import com.peldedex.zentetro.presentation.ui.features.uploadaudio.UploadAudioScreen
import com.peldedex.zentetro.presentation.ui.features.writenote.WriteNoteScreen
import database.Recording
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.f1_folder_note_count
import org.jetbrains.compose.resources.pluralStringResource

@Composable
private fun folderTopBar(
    scrollBehavior: LargeTitleScrollBehavior,
    folderState: State<FolderContract.State>,
    navigator: Navigator,
    focusRequester: FocusRequester,
    keyboardController: SoftwareKeyboardController?,
    viewModel: FolderViewModel,
    analytics: UnifiedAnalyticsHelper,
    menuExpanded: MutableState<Boolean>,
    labelId: Long,
    mainUiState: State<MainContract.State>,
) {
    // The note count is passed twice: once to choose the plural form and once as the number shown,
    // so a count of 1 selects the singular text and shows 1.
    LargeTitleTopBar(
        title = folderState.value.folderName,
        scrollBehavior = scrollBehavior,
        subtitle = pluralStringResource(
            Res.plurals.f1_folder_note_count,
            folderState.value.noteCount,
            folderState.value.noteCount,
        ),
        // While searching the navigation icon is hidden and the search row takes its place.
        navigationIcon = if (folderState.value.isSearchActive) {
            null
        } else {
            { folderNavigationIcon(navigator) }
        },
        actions = { folderActions(analytics, viewModel, menuExpanded) },
        bottomContent = {
            folderBottomContent(analytics, viewModel, navigator, labelId, folderState, mainUiState)
        },
        searchContent = if (folderState.value.isSearchActive) {
            { folderSearchActions(focusRequester, keyboardController, viewModel, folderState) }
        } else {
            // This mirrors the navigation icon choice, so at any time exactly one of the
            // navigation icon and the search content is set.
            null
        },
        showLargeTitle = !folderState.value.isSearchActive,
        showDivider = true,
    )
}

@Composable
private fun folderActionRow(
    analytics: UnifiedAnalyticsHelper,
    recordViewModel: RecordViewModel,
    labelId: Long,
    navigator: Navigator,
    mainViewModel: MainViewModel,
    folderState: State<FolderContract.State>,
    recordUiState: State<RecordContract.State>,
    showStory: MutableState<Boolean>,
    mainUiState: State<MainContract.State>,
) {
    // Visibility comes from showHomeActionRow, given two fixed flags and the current search state,
    // so the row can appear or disappear as search toggles.
    if (showHomeActionRow(true, false, folderState.value.isSearchActive)) {
        // The record button state is rebuilt from four fields of the record state on each
        // recomposition, so it tracks idle, in-progress and paused states and the elapsed time.
        HomeActionRow(
            RecordButtonState(
                recordUiState.value.recordingIdle,
                recordUiState.value.recordingInProgress,
                recordUiState.value.recordingPaused,
                recordUiState.value.elapsedTime,
            ),
            remember(analytics, recordViewModel, labelId) {
                {
                    analytics.logButtonClicked("folder_screen_record")
                    // The folder event is sent before the sheet event, so the target folder is set
                    // before the recording sheet is requested.
                    recordViewModel.setEvent(RecordContract.Event.SetFileIntoFolder(labelId))
                    recordViewModel.setEvent(RecordContract.Event.ShowRecordingSheet)
                }
            },
            remember(analytics, navigator, labelId) {
                {
                    analytics.logButtonClicked("folder_screen_import")
                    // Each click lambda is remembered with the values it captures as keys, so it
                    // is recreated only when one of those values changes.
                    navigator.push(UploadAudioScreen(labelId))
                }
            },
            remember(analytics, navigator, labelId) {
                {
                    analytics.logButtonClicked("folder_screen_write_note")
                    navigator.push(WriteNoteScreen(labelId = labelId))
                }
            },
            remember(analytics, mainViewModel) {
                {
                    analytics.logButtonClicked("folder_screen_call_recording")
                    mainViewModel.setEvent(MainContract.Event.MarkCallRecordingMenuSeen)
                    // The menu is marked as seen before the story opens; the last argument below
                    // passes the inverted seen flag, so the unseen marker is shown only until this
                    // button is first used.
                    showStory.value = true
                }
            },
            !mainUiState.value.callRecordingMenuSeen,
        )
    }
}

@Composable
private fun LazyItemScope.folderEmptyItem(searching: Boolean) {
    // Filling the parent width with a minimum height of 240 dp gives the empty state a visible
    // area even when the list holds no other rows.
    FolderEmpty(
        searching,
        Modifier
            .fillParentMaxWidth()
            .heightIn(min = 240.dp),
    )
}

/**
 * Accepts a recording and a disabled flag and does nothing, returning Unit.
 */
private fun ignoreRecordingFeedback(recording: Recording, disabled: Boolean) = Unit

@Composable
private fun folderRowInputs(
    homeViewModel: HomeViewModel,
    item: RecordingWithLabels,
): RowUiInputs {
    // The file check is repeated only when one of the recording fields that affect it changes.
    val fileExists = remember(
        item.recording.fileName,
        item.recording.audioDeleted,
        item.recording.transcriptionStatus,
        item.recording.retryCount,
    ) {
        // Runs only on the first composition and whenever one of the four keyed recording fields
        // changes, not on every recomposition.
        homeViewModel.doesRecordingFileExist(item.recording.fileName)
    }
    // Upload progress comes straight from the item; the third input is always false for folder
    // rows.
    return RowUiInputs(item.uploadProgress, fileExists, false)
}

/**
 * The text-note flag comes from comparing the recording's note type with the TEXT type value. The
 * insight flag comes from hasInsightContent, and the retry limit is read from the home state on
 * each call.
 */
@Composable
private fun folderRowMenuEntries(
    rowActions: NoteRowActions,
    dialogState: NoteRowDialogState,
    onCardAnalytics: (String) -> Unit,
    homeUiState: State<HomeContract.State>,
    item: RecordingWithLabels,
) = item.recording.let { recording ->
    noteRowMenuEntries(
        recording,
        recording.noteType == NoteType.TEXT.type,
        hasInsightContent(recording),
        rowActions,
        dialogState,
        onCardAnalytics,
        homeUiState.value.retryLimitMaxCount,
    )
}
