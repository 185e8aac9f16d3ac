/*
 * Drives a single folder screen. It joins five flows: all note rows, this folder's recording ids,
 * the folder list, the stored sort index and the search query. Each emission becomes one snapshot,
 * which is filtered to the folder, searched, sorted and written to state. When the folder leaves
 * the folder list, the screen gets a single back-navigation effect. Renaming is checked against
 * the most recent folder list before it is written. A failed delete shows a snackbar. An error in
 * the load flow ends collection and only clears the loading flag.
 */
package com.peldedex.zentetro.presentation.ui.features.folders

import com.peldedex.zentetro.analytics.UnifiedAnalyticsHelper
import com.peldedex.zentetro.domain.model.folder.FolderNameRules
import com.peldedex.zentetro.domain.model.folder.FolderSummary
import com.peldedex.zentetro.domain.model.notes.RecordingWithLabels
import com.peldedex.zentetro.domain.repository.local.label.LabelRepository
import com.peldedex.zentetro.domain.repository.local.setting.SettingsRepository
import com.peldedex.zentetro.domain.usecase.features.notes.ObserveNoteRowsUseCase
import com.peldedex.zentetro.domain.usecase.features.notes.SearchNotesUseCase
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import com.peldedex.zentetro.presentation.ui.features.home.SortOption
import io.github.aakira.napier.Napier
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class FolderViewModel(
    internal val labelId: Long,
    private val observeNoteRows: ObserveNoteRowsUseCase,
    internal val searchNotes: SearchNotesUseCase,
    private val labelRepository: LabelRepository,
    private val settingsRepository: SettingsRepository,
    internal val analyticsHelper: UnifiedAnalyticsHelper
) : BaseViewModel<FolderContract.Event, FolderContract.State, FolderContract.Effect>() {

    /**
     * The query is held as a flow so that it can join the combine below. Each Search event then
     * re-runs the pipeline with the latest values of the other four flows.
     */
    private val _query = MutableStateFlow("")
    internal var openedLogged = false
    internal var navigatedBack = false
    /**
     * Blocks overlapping rename writes. It is set before the write is launched and cleared in
     * finally, so it is reset on success, failure or cancellation.
     */
    private var saving = false
    /**
     * Replaced on every combined emission. A rename that arrives before the first emission is
     * validated against an empty list.
     */
    internal var knownFolders: List<FolderSummary> = emptyList()

    init {
        screenModelScope.launch {
            try {
                combine(
                    observeNoteRows(),
                    labelRepository.observeRecordingIdsInFolder(labelId),
                    labelRepository.observeFolders(),
                    settingsRepository.getSortOption(),
                    _query
                ) { notes, ids, folders, sort, query ->
                    knownFolders = folders
                    // The folder is looked up by id. If it is missing, the snapshot's name is
                    // null, and the collector treats that as a deleted folder.
                    val folder = folders.firstOrNull { it.id == labelId }
                    val matched = notes.filter { it.recording.id in ids }
                    // The stored sort value is an index into SortOption.entries. A null value
                    // reads as 0, the first entry. An out-of-range index such as 99 falls back to
                    // TIME_DESC.
                    FolderSnapshot(folder?.name, folder?.noteCount ?: 0, matched, SortOption.entries.getOrElse(sort ?: 0) { SortOption.TIME_DESC }, query)
                }.collect { snapshot ->
                    val name = snapshot.name
                    // The folder no longer exists: leave the screen only once.
                    if (name == null) {
                        // The combined flow keeps emitting after the folder is gone, so this flag
                        // stops repeated NavigateBack effects.
                        if (!navigatedBack) {
                            navigatedBack = true
                            setEffect { FolderContract.Effect.NavigateBack }
                        }
                        // No state update is made here, so the screen keeps the rows it last
                        // showed while it navigates away.
                        return@collect
                    }
                    // A blank query such as "   " skips the search, and all of the folder's rows
                    // are shown.
                    val searched =
                        if (snapshot.query.isBlank()) snapshot.rows
                        else searchNotes(snapshot.rows, snapshot.query)
                    val rows = sortRows(searched, snapshot.sort)
                    // The search field shows the state's query, so it is carried with the rows it filtered.
                    setState { copy(isLoading = false, folderName = name, noteCount = snapshot.count, rows = rows, query = snapshot.query) }
                    // The open event is logged once per ViewModel, on the first snapshot that has
                    // a folder name.
                    if (!openedLogged) {
                        openedLogged = true
                        // The count is bucketed rather than sent raw.
                        analyticsHelper.logFolderOpened(folderOpenedBucket(snapshot.count))
                    }
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancelling the scope is not treated as a load failure.
                throw e
            } catch (e: Exception) {
                // Collection has stopped at this point and is not restarted. Later changes to
                // notes, folders, sort or query no longer reach the state.
                Napier.e("Folder screen load failed", e)
                setState { copy(isLoading = false) }
            }
        }
    }

    override fun createInitialState() = FolderContract.State()

    override fun handleEvent(event: FolderContract.Event) {
        when (event) {
            // Only shows the search field. The query, and so the rows, stay as they are until a
            // Search event arrives.
            FolderContract.Event.ActivateSearch -> setState { copy(searchActive = true) }
            is FolderContract.Event.Search -> _query.value = event.query
            FolderContract.Event.ClearSearch -> {
                _query.value = ""
                // The current rows are kept for now. The unfiltered list arrives when the combine
                // re-emits with the empty query. If the query was already empty, the flow does not
                // emit again.
                setState { copy(searchActive = false, query = "", rows = rows) }
            }
            FolderContract.Event.StartRename -> setState { copy(editing = true, nameError = null) }
            is FolderContract.Event.Rename -> rename(event.name)
            FolderContract.Event.CancelRename -> setState { copy(editing = false, nameError = null) }
            FolderContract.Event.ClearNameError -> setState { copy(nameError = null) }
            FolderContract.Event.RequestDelete -> setState { copy(confirmingDelete = true) }
            FolderContract.Event.CancelDelete -> setState { copy(confirmingDelete = false) }
            FolderContract.Event.ConfirmDelete -> confirmDelete()
        }
    }

    private fun rename(name: String) {
        // A second Rename while a write is in progress is dropped without feedback.
        if (saving) return
        when (val r = FolderNameRules.validate(name, knownFolders, labelId)) {
            // A blank name is ignored. Editing stays open and no error is shown.
            FolderNameRules.Result.Blank -> Unit
            FolderNameRules.Result.TooLong ->
                setState { copy(nameError = FoldersContract.NameError.TooLong) }
            is FolderNameRules.Result.Duplicate ->
                setState { copy(nameError = FoldersContract.NameError.Duplicate) }
            is FolderNameRules.Result.Ok -> {
                // Set synchronously, before launch, so a rapid second call is already blocked.
                saving = true
                setState { copy(saving = true) }
                screenModelScope.launch {
                    try {
                        // The stored name is the one returned by validation, not the raw input.
                        // The new name reaches the screen through observeFolders, not through this
                        // call.
                        labelRepository.updateLabel(labelId.toInt(), r.name)
                        analyticsHelper.logFolderRenamed()
                        setState { copy(editing = false, nameError = null) }
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        Napier.e("Folder rename failed", e)
                        // Editing is left open on failure, so the user can retry.
                        setState { copy(nameError = FoldersContract.NameError.Failed) }
                    } finally {
                        saving = false
                        setState { copy(saving = false) }
                    }
                }
            }
        }
    }

    private fun confirmDelete() {
        // The count is read from state when the user confirms, before the delete starts. After a
        // delete the collector returns early, so state keeps this value anyway.
        val count = currentState.noteCount
        setState { copy(confirmingDelete = false) }
        screenModelScope.launch {
            try {
                // No effect is sent on success. Removing the folder makes the combined flow emit a
                // null name, and that emission triggers the navigation back.
                labelRepository.deleteLabel(labelId.toInt())
                analyticsHelper.logFolderDeleted(count)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Napier.e("Folder delete failed", e)
                setEffect { FolderContract.Effect.ShowSnackbar(FolderMessage.Error) }
            }
        }
    }

    /**
     * Carries one combined emission from the combine lambda to the collector.
     */
    internal class FolderSnapshot(
        val name: String?,
        val count: Int,
        val rows: List<RecordingWithLabels>,
        val sort: SortOption,
        val query: String
    )

    /**
     * Kotlin's sortedBy and sortedByDescending are stable. Rows with equal keys keep the order in
     * which the note-row flow supplied them.
     */
    internal fun sortRows(rows: List<RecordingWithLabels>, sort: SortOption): List<RecordingWithLabels> = when (sort) {
        SortOption.TIME_DESC -> rows.sortedByDescending { it.recording.dateTime }
        SortOption.TIME_ASC -> rows.sortedBy { it.recording.dateTime }
        SortOption.DURATION_DESC -> rows.sortedByDescending { it.recording.duration }
        SortOption.DURATION_ASC -> rows.sortedBy { it.recording.duration }
        SortOption.NAME_DESC -> rows.sortedByDescending { it.recording.displayName }
        SortOption.NAME_ASC -> rows.sortedBy { it.recording.displayName }
    }
}

/**
 * Note-count bucket for the folder-opened event. Bounds are inclusive: 0 -> "0", 5 -> "1-5",
 * 20 -> "6-20", 21 -> "21+".
 */
internal fun folderOpenedBucket(count: Int): String = when {
    // Negative counts are also reported as "0".
    count <= 0 -> "0"
    count <= 5 -> "1-5"
    count <= 20 -> "6-20"
    else -> "21+"
}
