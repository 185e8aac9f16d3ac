package com.peldedex.zentetro.presentation.ui.features.folders

import com.peldedex.zentetro.domain.model.notes.RecordingWithLabels
import com.peldedex.zentetro.presentation.mvi.UiEffect
import com.peldedex.zentetro.presentation.mvi.UiEvent
import com.peldedex.zentetro.presentation.mvi.UiState
import com.peldedex.zentetro.presentation.ui.features.home.SortOption

/**
 * MVI contract for the screen of one folder: its notes, search, rename and delete.
 */
interface FolderContract {

    /**
     * isLoading starts true so an empty folder is not shown before the first snapshot arrives.
     */
    data class State(
        /** True until the first folder snapshot arrives. */
        val isLoading: Boolean = true,
        val folderName: String = "",
        val noteCount: Int = 0,
        /** The folder's notes, searched and sorted. */
        val rows: List<RecordingWithLabels> = emptyList(),
        val sort: SortOption = SortOption.TIME_DESC,
        val notes: List<RecordingWithLabels> = emptyList(),
        val searchActive: Boolean = false,
        val query: String = "",
        /** The rename dialog is open. */
        val editing: Boolean = false,
        val nameError: FoldersContract.NameError? = null,
        val saving: Boolean = false,
        /** The delete confirmation is open. */
        val confirmingDelete: Boolean = false,
    ) : UiState

    /**
     * Rename and delete each take several steps. StartRename opens the dialog; Rename submits the
     * name and CancelRename closes it. RequestDelete opens the confirmation, which ends in
     * CancelDelete or ConfirmDelete.
     */
    sealed interface Event : UiEvent {
        data object ActivateSearch : Event
        data class Search(val query: String) : Event
        data object ClearSearch : Event
        data object StartRename : Event
        data class Rename(val name: String) : Event
        data object CancelRename : Event
        data object ClearNameError : Event
        data object RequestDelete : Event
        data object CancelDelete : Event
        data object ConfirmDelete : Event
    }

    /**
     * Effects are one-shot, unlike State: a snackbar message, or leaving the screen when the
     * folder is gone.
     */
    sealed interface Effect : UiEffect {
        data class ShowSnackbar(val message: FolderMessage) : Effect

        /** The folder no longer exists. */
        data object NavigateBack : Effect
    }
}
