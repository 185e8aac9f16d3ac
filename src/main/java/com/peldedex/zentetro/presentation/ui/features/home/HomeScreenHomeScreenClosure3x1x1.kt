package com.peldedex.zentetro.presentation.ui.features.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.peldedex.zentetro.platform.AppCommand
import com.peldedex.zentetro.presentation.ui.features.main.MainViewModel
import kotlinx.coroutines.flow.FlowCollector

/**
 * Reacts to [AppCommand]s on the Home screen: toggles selection mode or selects the
 * label tab for a label.
 */
internal class HomeScreenHomeScreenClosure3x1x1(
    private val mainViewModel: MainViewModel,
    private val homeViewModel: HomeViewModel,
    private val inSelectionModeForTopAppBar: MutableState<Boolean>,
    private val checkedRecordings: MutableState<Set<Int>>,
    private val homeUiState: State<HomeContract.State>,
) : FlowCollector<AppCommand> {

    /**
     * Any command other than these two is ignored.
     */
    override suspend fun emit(value: AppCommand) {
        when (value) {
            AppCommand.ToggleSelectMode -> {
                // Leaving selection mode clears the checked recordings.
                inSelectionModeForTopAppBar.value = !inSelectionModeForTopAppBar.value
                // The check reads the value just toggled, so only the true-to-false change empties
                // the set.
                if (!inSelectionModeForTopAppBar.value) {
                    checkedRecordings.value = emptySet()
                }
            }

            is AppCommand.SelectLabel -> {
                // Label selection is ignored under foldersV2.
                if (mainViewModel.uiState.value.homeFlags.foldersV2) return
                // Tab index is the label's position + 1; 0 when there is no label or it
                // is not found.
                val index = value.labelId?.let { id ->
                    (homeUiState.value.labels
                        .indexOfFirst { it.id.toInt() == id } + 1).coerceAtLeast(0)
                } ?: 0
                // The event carries the raw labelId alongside the tab index. With labels [7, 9],
                // id 9 gives index 2, an unknown id gives 0 and a null id gives 0 with null.
                homeViewModel.setEvent(HomeContract.Event.SelectLabelTab(index, value.labelId))
            }

            else -> Unit
        }
    }
}
