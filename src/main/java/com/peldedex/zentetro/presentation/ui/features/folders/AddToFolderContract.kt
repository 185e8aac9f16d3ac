package com.peldedex.zentetro.presentation.ui.features.folders

import com.peldedex.zentetro.domain.model.folder.FolderNameRules
import com.peldedex.zentetro.domain.model.folder.FolderSummary
import com.peldedex.zentetro.presentation.mvi.UiEffect
import com.peldedex.zentetro.presentation.mvi.UiEvent
import com.peldedex.zentetro.presentation.mvi.UiState

/**
 * MVI contract for the **Add to folder** bottom sheet.
 */
interface AddToFolderContract {

    /**
     * Why the sheet was opened, identifying the calling surface.
     */
    companion object {
        /**
         * Sources are plain strings rather than an enum, so State.source defaults to an empty
         * string until the sheet is opened.
         */
        const val SOURCE_NOTE_CHIP = "note_chip"
        const val SOURCE_NOTE_MENU = "note_menu"
        const val SOURCE_ROW_SWIPE = "row_swipe"
        const val SOURCE_ROW_MENU = "row_menu"
        /**
         * Used when the sheet targets several recordings at once, matching the list-typed
         * recordingIds in Open.
         */
        const val SOURCE_BULK = "bulk_select"
        /**
         * Kept alongside the newer surfaces; callers that predate the named sources pass this
         * value.
         */
        const val SOURCE_LEGACY = "legacy"
        /**
         * Each value is a const String, so it can be passed directly as the source of Open or
         * OpenForTarget.
         */
        const val SOURCE_RECORD_SHEET = "record_sheet"
        /**
         * Lists every source constant in one place; a constant added above but left out of this
         * list will not appear in SOURCES.
         */
        val SOURCES = listOf(
            SOURCE_NOTE_CHIP, SOURCE_NOTE_MENU, SOURCE_ROW_SWIPE, SOURCE_ROW_MENU,
            SOURCE_BULK, SOURCE_LEGACY, SOURCE_RECORD_SHEET,
        )
    }

    /**
     * Immutable UI snapshot. Derived filtered list is a computed property (always
     * consistent with the inputs).
     */
    data class State(
        val visible: Boolean = false,
        // The recording ids targeted by the sheet.
        val recordingIds: List<Int> = emptyList(),
        val source: String = "",
        val folders: List<FolderSummary> = emptyList(),
        // The labels selected when the sheet was opened.
        val initiallySelected: Set<Long> = emptySet(),
        // Current checked set.
        val selected: Set<Long> = emptySet(),
        val query: String = "",
        val showCreateRow: Boolean = false,
        // Folders created from this sheet.
        val createdIds: Set<Long> = emptySet(),
        // True while a folder is being created from this sheet.
        val isCreating: Boolean = false,
        val isLoading: Boolean = false,
        // True when the sheet is used as a target picker.
        val targetMode: Boolean = false,
    ) : UiState {
        /** Folders whose name matches [query] via [FolderNameRules.matches]; all folders when the query is blank. */
        val filteredFolders: List<FolderSummary>
            get() = if (query.isBlank()) folders
            else folders.filter { FolderNameRules.matches(query, it.name) }

        /** Normalised candidate name for the "Create …" row. */
        val createName: String get() = FolderNameRules.normalise(query)
    }

    /** User intents from the UI. */
    sealed interface Event : UiEvent {
        /** Open the sheet for [recordingIds]; [source] names the calling surface. */
        data class Open(
            val recordingIds: List<Int>,
            val source: String
        ) : Event
        /** Open the sheet as a target picker; [onPicked] receives the chosen folder id and
         * [currentLabelId] is the caller's current folder, if any. */
        data class OpenForTarget(
            val currentLabelId: Long?,
            val source: String,
            val onPicked: (Long?) -> Unit
        ) : Event
        /** Search/filter input changed. */
        data class Query(val text: String) : Event
        /** Flip [labelId]'s membership in the selection. */
        data class Toggle(val labelId: Long) : Event
        /** User tapped "Create …" for [State.createName]. */
        data object CreateFromQuery : Event
        /** User finished with the sheet. */
        data object Done : Event
        /** Explicit dismiss. */
        data object Cancel : Event
    }

    /** Fire-and-forget signals for the screen/host to act on. */
    sealed interface Effect : UiEffect {
        /** Transient message to surface. */
        data class ShowMessage(val message: FolderMessage) : Effect
    }
}
