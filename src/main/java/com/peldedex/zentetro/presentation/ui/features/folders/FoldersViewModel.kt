/*
 * Drives the Home Folders sheet as an event-to-state machine: handleEvent maps each
 * FoldersContract event to a state change, an effect, or a coroutine launched on screenModelScope.
 * Folder data arrives through the observeFolders subscription started in init. The shared-with-me
 * work runs only when that optional use case is supplied. Name submission validates against the
 * current folder list, then hands persisting to a coroutine guarded by the saving flag. Deletion
 * takes two steps, RequestDelete then ConfirmDelete, and a failed delete is logged and surfaced as
 * a message effect rather than thrown.
 */
package com.peldedex.zentetro.presentation.ui.features.folders

import com.peldedex.zentetro.analytics.UnifiedAnalyticsHelper
import com.peldedex.zentetro.domain.model.folder.FolderNameRules
import com.peldedex.zentetro.domain.model.tips.TipId
import com.peldedex.zentetro.domain.repository.local.label.LabelRepository
import com.peldedex.zentetro.domain.usecase.features.tips.CompleteTipUseCase
import com.peldedex.zentetro.domain.usecase.share.ObserveSharedWithMeEntryUseCase
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import io.github.aakira.napier.Napier
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Owns the Home Folders state machine: search, manage-mode, and the create / rename / delete
 * flows. Pure domain logic lives in the collaborators:
 *
 * - Folder list & persistence → [LabelRepository]
 * - Name validation            → [FolderNameRules]
 * - Analytics                  → [UnifiedAnalyticsHelper]
 *
 * Folder data is a reactive [LabelRepository.observeFolders] subscription. Errors surface as
 * [FoldersContract.Effect.ShowMessage] effects.
 */
class FoldersViewModel(
    internal val labelRepository: LabelRepository,
    internal val analyticsHelper: UnifiedAnalyticsHelper,
    private val completeTipUseCase: CompleteTipUseCase,
    private val sharedWithMeEntry: ObserveSharedWithMeEntryUseCase? = null,
) : BaseViewModel<FoldersContract.Event, FoldersContract.State, FoldersContract.Effect>() {

    // Source of the create CTA tap; reset to "folders_sheet" whenever the sheet is shown.
    internal var createSource = "folders_sheet"

    /**
     * Guards against duplicate saves. It is set together with State.isSaving before the save
     * coroutine starts, and while it stays true, submitName returns early on a valid name.
     */
    internal var saving = false

    init {
        // collectLatest cancels the work for an earlier emission when a newer folder list arrives,
        // so only the latest list is fully handled.
        screenModelScope.launch {
            labelRepository.observeFolders().collectLatest(FoldersViewModelClosure1x1(this@FoldersViewModel))
        }
        // Skipped entirely when no use case is injected, which is the default null.
        sharedWithMeEntry?.let { entry ->
            screenModelScope.launch(block = FoldersViewModelClosure2x1(entry, this))
        }
    }

    override fun createInitialState() = FoldersContract.State()

    override fun handleEvent(event: FoldersContract.Event) {
        when (event) {
            FoldersContract.Event.Show -> {
                completeFoldersTip()
                createSource = "folders_sheet"
                // Builds a fresh State instead of using copy, so the search query, edit mode, any
                // open name dialog and any pending delete are cleared each time the sheet opens.
                // Only folders and the shared-with-me count carry over.
                setState {
                    FoldersContract.State(
                        visible = true,
                        folders = folders,
                        sharedWithMeCount = sharedWithMeCount,
                    )
                }
                sharedWithMeEntry?.let { entry ->
                    screenModelScope.launch(block = FoldersViewModelHandleEventClosure2x1(entry))
                }
            }
            is FoldersContract.Event.ShowCreate -> {
                completeFoldersTip()
                createSource = event.source
                setState {
                    FoldersContract.State(
                        visible = true,
                        folders = folders,
                        nameDialog = FoldersContract.NameDialog.Create(),
                        sharedWithMeCount = sharedWithMeCount,
                    )
                }
            }
            // Likewise keeps only folders and the count, taking State defaults for everything
            // else.
            FoldersContract.Event.Dismiss ->
                setState { FoldersContract.State(folders = folders, sharedWithMeCount = sharedWithMeCount) }

            is FoldersContract.Event.Search ->
                setState { copy(query = event.query) }

            FoldersContract.Event.ToggleEdit ->
                setState { copy(isEditing = !isEditing) }

            FoldersContract.Event.StartCreate ->
                setState { copy(nameDialog = FoldersContract.NameDialog.Create()) }

            is FoldersContract.Event.StartRename ->
                setState {
                    copy(
                        nameDialog = FoldersContract.NameDialog.Rename(event.folder),
                    )
                }

            is FoldersContract.Event.SubmitName -> submitName(event.name)

            FoldersContract.Event.CancelNameDialog ->
                setState { copy(nameDialog = null) }

            FoldersContract.Event.ClearNameError ->
                setState {
                    // Only the error is cleared; the dialog kind and its folder stay. With no
                    // dialog open the result stays null, so this event never opens one.
                    copy(
                        nameDialog = when (val dialog = nameDialog) {
                            is FoldersContract.NameDialog.Create -> dialog.copy(error = null)
                            is FoldersContract.NameDialog.Rename -> dialog.copy(error = null)
                            null -> null
                        },
                    )
                }

            is FoldersContract.Event.RequestDelete ->
                setState { copy(pendingDelete = event.folder) }

            FoldersContract.Event.ConfirmDelete -> confirmDelete()

            FoldersContract.Event.CancelDelete ->
                setState { copy(pendingDelete = null) }

            is FoldersContract.Event.OpenFolder ->
                setEffect { FoldersContract.Effect.NavigateToFolder(event.folder.id) }

            FoldersContract.Event.OpenAllNotes -> setEffect { FoldersContract.Effect.NavigateToAllNotes }
            FoldersContract.Event.OpenSharedWithMe -> setEffect { FoldersContract.Effect.NavigateToSharedWithMe }
        }
    }

    /** Validates [input] against the user-folder name rules and persists on success. */
    private fun submitName(input: String) {
        // A SubmitName arriving with no dialog open does nothing.
        val dialog = currentState.nameDialog ?: return
        // This is null for Create. For Rename it is the folder's own id, which is handed to
        // validation as ignoreId.
        val ignoreId = (dialog as? FoldersContract.NameDialog.Rename)?.folder?.id
        when (val result = FolderNameRules.validate(input, currentState.folders, ignoreId)) {
            FolderNameRules.Result.Blank -> Unit // Blank names are ignored.
            FolderNameRules.Result.TooLong -> setError(dialog, FoldersContract.NameError.TooLong)
            is FolderNameRules.Result.Duplicate ->
                setError(dialog, FoldersContract.NameError.Duplicate)
            is FolderNameRules.Result.Ok -> {
                // A second valid submit while a save is in flight is dropped, for example a double
                // tap on save.
                if (saving) return
                saving = true
                setState { copy(isSaving = true) }
                screenModelScope.launch(block = FoldersViewModelSubmitNameClosure2(dialog, this, result))
            }
        }
    }

    internal fun setError(
        current: FoldersContract.NameDialog,
        error: FoldersContract.NameError,
    ) {
        // Returns if the dialog was closed in the meantime. Without this check, setState would put
        // the stale dialog back on screen carrying the error.
        if (currentState.nameDialog == null) return
        val updated = when (current) {
            is FoldersContract.NameDialog.Create -> current.copy(error = error)
            is FoldersContract.NameDialog.Rename -> current.copy(error = error)
        }
        setState { copy(nameDialog = updated) }
    }

    private fun confirmDelete() {
        val folder = currentState.pendingDelete ?: return
        // Cleared before launching, so the confirmation closes at once. A repeated ConfirmDelete
        // then finds null and returns.
        setState { copy(pendingDelete = null) }
        screenModelScope.launch {
            try {
                labelRepository.deleteLabel(folder.id.toInt())
                // Logged only after deleteLabel returns without throwing.
                analyticsHelper.logFolderDeleted(folder.noteCount)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Napier.e("Folder delete failed", e)
                setEffect { FoldersContract.Effect.ShowMessage(FolderMessage.Error) }
            }
        }
    }

    internal fun completeFoldersTip() {
        // Fire-and-forget, called on both Show and ShowCreate. A failure is only logged and never
        // changes state.
        screenModelScope.launch {
            completeTipUseCase(TipId.HOME_FOLDERS)
                .onFailure { Napier.w("Complete HOME_FOLDERS tip failed", it) }
        }
    }
}
