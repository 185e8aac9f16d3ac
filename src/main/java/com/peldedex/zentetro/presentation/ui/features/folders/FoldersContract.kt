/*
 * Defines the contract of state, events and effects for a folder list screen built on the MVI
 * interfaces. Events cover visibility, search, edit mode, a create-or-rename name dialog, two-step
 * deletion and navigation. Effects carry only navigation targets or a message. State keeps the
 * full folder list and the query side by side, and filteredFolders derives the shown list from
 * both on each read.
 */
package com.peldedex.zentetro.presentation.ui.features.folders

import com.peldedex.zentetro.domain.model.folder.FolderNameRules
import com.peldedex.zentetro.domain.model.folder.FolderSummary
import com.peldedex.zentetro.presentation.mvi.UiEffect
import com.peldedex.zentetro.presentation.mvi.UiEvent
import com.peldedex.zentetro.presentation.mvi.UiState

interface FoldersContract {
    companion object {
        /**
         * These string tags are the values a ShowCreate source can carry, and ShowCreate uses
         * SOURCE_SIDEBAR as its default.
         */
        const val SOURCE_SHEET = "folders_sheet"
        const val SOURCE_SIDEBAR = "sidebar"
    }

    /**
     * Create and Rename share one error slot, so the same dialog can show TooLong, Duplicate or
     * Failed. Only Rename carries the folder being renamed.
     */
    sealed interface NameDialog {
        val error: NameError?

        data class Create(override val error: NameError? = null) : NameDialog

        data class Rename(
            val folder: FolderSummary,
            override val error: NameError? = null,
        ) : NameDialog
    }

    enum class NameError {
        TooLong,
        Duplicate,
        Failed,
    }

    data class State(
        val visible: Boolean = false,
        val folders: List<FolderSummary> = emptyList(),
        val query: String = "",
        val isEditing: Boolean = false,
        val nameDialog: NameDialog? = null,
        val isSaving: Boolean = false,
        val pendingDelete: FolderSummary? = null,
        val sharedWithMeCount: Int? = null,
    ) : UiState {
        /**
         * This is computed on every access, not stored. A blank query such as "  " returns folders
         * unchanged. Otherwise FolderNameRules.matches decides, name by name, which folders stay.
         */
        val filteredFolders: List<FolderSummary>
            get() =
                if (query.isBlank()) {
                    folders
                } else {
                    folders.filter { FolderNameRules.matches(query, it.name) }
                }
    }

    sealed interface Event : UiEvent {
        data object Show : Event

        /**
         * A caller that omits source gets SOURCE_SIDEBAR.
         */
        data class ShowCreate(val source: String = SOURCE_SIDEBAR) : Event

        data object Dismiss : Event

        data class Search(val query: String) : Event

        data object ToggleEdit : Event

        data object StartCreate : Event

        data class StartRename(val folder: FolderSummary) : Event

        data class SubmitName(val name: String) : Event

        data object CancelNameDialog : Event

        data object ClearNameError : Event

        data class RequestDelete(val folder: FolderSummary) : Event

        data object ConfirmDelete : Event

        data object CancelDelete : Event

        data class OpenFolder(val folder: FolderSummary) : Event

        data object OpenAllNotes : Event

        data object OpenSharedWithMe : Event
    }

    sealed interface Effect : UiEffect {
        /**
         * This carries the folder's labelId as a Long rather than the FolderSummary itself.
         */
        data class NavigateToFolder(val labelId: Long) : Effect

        data object NavigateToAllNotes : Effect

        data object NavigateToSharedWithMe : Effect

        data class ShowMessage(val message: FolderMessage) : Effect
    }
}
