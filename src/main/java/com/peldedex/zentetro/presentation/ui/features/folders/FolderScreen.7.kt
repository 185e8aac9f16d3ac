/*
 * Shows one folder's notes as a grouped timeline with pull-to-refresh, a loading bar and a copy
 * snackbar. The folder's rows, or its filtered rows while searching, are combined with the home
 * screen's recording list through mergeTransferProgress and then excludeCurrentFolder for labelId.
 * The result is grouped into sections by groupForTimeline and handed to NoteTimelineList. Refresh
 * status, the retry limit and the open processing rows come from the home state. The font size
 * comes from the global state.
 */
package com.peldedex.zentetro.presentation.ui.features.folders

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.PullRefreshState
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.presentation.model.ResourceUiState
import com.peldedex.zentetro.presentation.ui.component.clipboard.CopiedSnackbarHost
import com.peldedex.zentetro.presentation.ui.component.platform.AppLinearProgressIndicator
import com.peldedex.zentetro.presentation.ui.features.home.HomeViewModel
import com.peldedex.zentetro.presentation.ui.features.home.component.timeline.NoteRowActions
import com.peldedex.zentetro.presentation.ui.features.home.component.timeline.NoteRowDialogState
import com.peldedex.zentetro.presentation.ui.features.home.component.timeline.NoteTimelineList
import com.peldedex.zentetro.presentation.ui.features.home.timeline.groupForTimeline
import database.Recording
import kotlin.time.Clock
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

// Padded body of the folder content: the pull-refresh box, the loading bar,
// the timeline list and the copied snackbar host.
@Composable
private fun FolderContentBody(
    labelId: Long,
    state: State<FolderContract.State>,
    homeUiState: State<HomeContract.State>,
    homeViewModel: HomeViewModel,
    rowActions: NoteRowActions,
    dialogState: NoteRowDialogState,
    globalUiState: State<GlobalContract.State>,
    onCardAnalytics: (CardAnalyticsEvent) -> Unit,
    listState: LazyListState,
    pullRefreshState: PullRefreshState,
    paddingValues: PaddingValues,
    today: State<LocalDate>,
) {
    // Padding is applied before pullRefresh, so the pull gesture acts on the padded area. The
    // refresh indicator and the snackbar are drawn over the column as later children of the Box.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues)
            .pullRefresh(pullRefreshState),
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
        ) {
            // The thin bar sits above the list only while the folder state reports loading.
            if (folderStateValue(state).isLoading) {
                AppLinearProgressIndicator(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(2.dp),
                )
            }
            // A leftover query still counts as searching after the search bar closes. For example,
            // isSearchActive false with query "a" gives searching true.
            val searching = folderStateValue(state).isSearchActive || folderStateValue(state).query.isNotEmpty()

            val homeRowsState = homeStateValue(homeUiState).recordingList
            // A loading or error recordingList gives an empty list, so the folder rows still show
            // on their own.
            val homeRows = (homeRowsState as? ResourceUiState.Success)?.data ?: emptyList()
            val baseRows = if (searching) folderStateValue(state).filteredRows else folderStateValue(state).rows
            // The merge and the exclusion run again only when the base rows, the home rows or
            // labelId change, not on every recomposition.
            val rows = remember(baseRows, homeRows, labelId) {
                excludeCurrentFolder(mergeTransferProgress(baseRows, homeRows), labelId)
            }
            // Today's date is a key, so sections are regrouped when the day changes even if the
            // rows do not.
            val sections = remember(rows, folderStateValue(state).sortOption, todayValue(today)) {
                groupForTimeline(rows, todayValue(today), folderStateValue(state).sortOption)
            }
            // The current time is read once per change of rows. It then stays fixed across
            // recompositions until the rows change again.
            val nowForList = remember(rows) {
                Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
            }
            // The retry limit comes from the home state, so folder cards share the same limit as
            // the home timeline.
            val retryLimitError = homeStateValue(homeUiState).retryLimitMaxCount

            // This value is passed below as dependencyRefreshKey, so the list is told when the
            // home screen's open processing rows change.
            val openProcessingRows = homeStateValue(homeUiState).openProcessingRows

            // Key that changes when search/sort triggers new results to animate in
            val searchAnimationKey = listOf(
                folderStateValue(state).isSearchActive,
                folderStateValue(state).query,
                folderStateValue(state).sortOption,
            )

            // Empty selection state for Folders
            val selectedIds = emptySet<Long>()
            // The global font setting scales the cards here as well.
            val fontSizeMultiplier = globalStateValue(globalUiState).fontSize.multiplier

            // Queue actions are null and the header is empty here. The toggle lambda is remembered
            // without keys, so the same instance is passed on every recomposition.
            NoteTimelineList(
                sections = sections,
                listState = listState,
                rowActions = rowActions,
                dialogState = dialogState,
                retryLimitError = retryLimitError,
                isPersonalIdentificationSearchActive = false,
                // Re-animate when results should be different: search becomes active/inactive,
                // query changes, or sort option changes.
                searchAnimationKey = searchAnimationKey,
                selectedRecordingIds = selectedIds,
                onToggleRecordingSelection = remember {
                    { recording: Recording, checked: Boolean ->
                        toggleRecordingSelection(recording, checked)
                    }
                },
                rowUiInputsFor = { row -> rowUiInputs(homeViewModel, row) },
                analyticsImporterNow = nowForList,
                fontSizeMultiplier = fontSizeMultiplier,
                controlsEnabled = true,
                headerContent = {},
                onQueueAll = null,
                onQueueSelected = null,
                emptyContent = if (rows.isEmpty() && !folderStateValue(state).isLoading) {
                    { _ -> EmptyTimelineContent(searching) }
                } else {
                    // The empty placeholder is given only when there are no rows and no load is
                    // running, so it never appears during loading. EmptyTimelineContent receives
                    // the searching flag.
                    null
                },
                // Space under the last card.
                contentPadding = PaddingValues(bottom = 96.dp),
                dependencyRefreshKey = openProcessingRows,
                rowContent = { row ->
                    folderRowContent(rowActions, dialogState, onCardAnalytics, homeUiState, row)
                },
                onCardAnalytics = onCardAnalytics,
            )
        }

        // Refreshing follows the home state's isRefreshing flag rather than a flag in the folder
        // state.
        PullRefreshIndicator(
            refreshing = homeStateValue(homeUiState).isRefreshing,
            state = pullRefreshState,
            modifier = Modifier.align(Alignment.TopCenter),
            scale = true,
        )
        // The snackbar sits 88dp above the bottom, inside the 96dp of bottom padding the list
        // leaves under its last card.
        CopiedSnackbarHost(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 88.dp),
        )
    }
}
