package com.peldedex.zentetro.presentation.ui.features.folders

import com.peldedex.zentetro.analytics.UnifiedAnalyticsHelper
import com.peldedex.zentetro.domain.model.folder.FolderNameRules
import com.peldedex.zentetro.domain.repository.local.label.LabelRepository
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import com.peldedex.zentetro.presentation.ui.features.folders.AddToFolderContract.Effect
import com.peldedex.zentetro.presentation.ui.features.folders.AddToFolderContract.Event
import com.peldedex.zentetro.presentation.ui.features.folders.AddToFolderContract.State
import io.github.aakira.napier.Napier
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Observes the folder list, owns the sheet's staged selection, and on Done
 * applies the delta between the initial and the current selection.
 * Failures surface as [FolderMessage] snackbar effects.
 */
class AddToFolderViewModel(
    internal val labelRepository: LabelRepository,
    internal val analyticsHelper: UnifiedAnalyticsHelper,
) : BaseViewModel<Event, State, Effect>() {

    init {
        screenModelScope.launch {
            // collectLatest drops stale emissions; each folder list also recomputes whether the
            // create row is offered for the current query.
            labelRepository.observeFolders().collectLatest { folders ->
                setState { copy(folders = folders).withCreateRow() }
            }
        }
    }

    /**
     * Incremented on every open; async work started under an older token
     * drops its result instead of touching the current session.
     */
    internal var openToken = 0

    /**
     * One-shot sink for [Event.OpenForTarget]: the host's result callback,
     * invoked at most once with the picked single folder (or null).
     * Multi-select opens clear it.
     */
    private var onTargetPicked: ((Long?) -> Unit)? = null

    override fun createInitialState(): State = State()

    override fun handleEvent(event: Event) {
        when (event) {
            is Event.Open -> open(event)
            is Event.OpenForTarget -> openForTarget(event)
            is Event.Query -> setState { copy(query = event.text).withCreateRow() }
            is Event.Toggle -> if (!currentState.isLoading) {
                setState {
                    copy(
                        selected = if (event.labelId in selected) {
                            selected - event.labelId
                        } else if (targetMode) {
                            // Radio: one target folder at a time.
                            setOf(event.labelId)
                        } else {
                            selected + event.labelId
                        },
                    )
                }
            }

            Event.CreateFromQuery -> createFromQuery()
            Event.Done -> done()
            Event.Cancel -> {
                // Dismissed: drop the one-shot so no stale callback can fire.
                onTargetPicked = null
                setState { copy(visible = false) }
            }
        }
    }

    internal fun showError() {
        setEffect { Effect.ShowMessage(FolderMessage.Error) }
    }

    internal fun State.withCreateRow(): State = copy(
        showCreateRow = FolderNameRules.shouldOfferCreate(query, folders),
    )

    private fun openForTarget(event: Event.OpenForTarget) {
        // No async load follows in target mode, but the bump still invalidates pending work from
        // an earlier open.
        openToken++
        onTargetPicked = event.onPicked
        // A null current label means the item starts with no folder selected.
        val initial = setOfNotNull(event.currentLabelId)
        setState {
            State(
                visible = true,
                source = event.source,
                folders = folders,
                initiallySelected = initial,
                selected = initial,
                targetMode = true,
            ).withCreateRow()
        }
        analyticsHelper.logAddToFolderOpened(event.source)
    }

    private fun open(event: Event.Open) {
        // Pre-increment makes this open's token the current one; the loader compares against it so
        // a slower earlier load cannot overwrite this session.
        val token = ++openToken
        onTargetPicked = null
        // Ids of zero or below are dropped and duplicates collapsed, e.g. [3, 0, 3, 7] becomes [3,
        // 7].
        val ids = event.recordingIds.filter { it > 0 }.distinct()
        if (ids.isEmpty()) {
            // Nothing to add to a folder: keep the sheet hidden.
            setState { copy(visible = false) }
            return
        }
        // Fresh session: reset the picker and hold it in loading state.
        setState {
            // Built from a fresh State so selections, query and createdIds from the previous
            // session never leak; only the folder list carries over.
            State(
                visible = true,
                recordingIds = ids,
                source = event.source,
                folders = folders,
                isLoading = true,
            )
        }
        analyticsHelper.logAddToFolderOpened(event.source)
        // The loader receives the token captured here, not openToken, so it can tell whether it
        // has been superseded.
        screenModelScope.launch(block = AddToFolderViewModelOpenClosure3(ids, token, this))
    }

    private fun createFromQuery() {
        val state = currentState
        // Blocks a double create while a request is in flight, and creation before the initial
        // selection is loaded.
        if (state.isCreating || state.isLoading) return
        val valid = FolderNameRules.validate(state.query, state.folders)
            // Any non-Ok validation result leaves the state untouched, with no error effect.
            as? FolderNameRules.Result.Ok ?: return
        // Captured before the suspend call so the result can be matched to the session that
        // started it.
        val token = openToken
        setState { copy(isCreating = true) }
        screenModelScope.launch {
            // Create only; attachment happens at Done through the
            // initiallySelected→selected delta.
            val newId = try {
                labelRepository.createLabel(valid.name)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Napier.e("Add to folder: create failed", e)
                null
            }
            // A newer open or targeted open bumped openToken; the result belongs to a past
            // session, so it is dropped without clearing isCreating or selecting.
            if (token != openToken) return@launch // superseded while creating
            if (newId == null) {
                setState { copy(isCreating = false) }
                showError()
                return@launch
            }
            analyticsHelper.logFolderCreated("add_sheet")
            setState {
                copy(
                    // Radio (target mode): the created folder replaces the
                    // pick; multi mode adds it like any other checker row.
                    selected = if (targetMode) {
                        setOf(newId)
                    } else {
                        selected + newId
                    },
                    query = "",
                    isCreating = false,
                    createdIds = createdIds + newId,
                ).withCreateRow()
            }
        }
    }

    private fun done() {
        val state = currentState
        // Hide the sheet first, whatever happens below.
        setState { copy(visible = false) }
        // While loading, initiallySelected is not yet known, so no delta can be computed; the
        // sheet just closes.
        if (state.isLoading) return
        if (state.targetMode) {
            val target = state.selected.firstOrNull()
            // Fire the single-use callback only for a real change.
            val callback = onTargetPicked
            // Cleared before the comparison so the callback can never fire twice, even when
            // nothing changed.
            onTargetPicked = null
            // Radio mode holds at most one id, so comparing the first elements detects any change,
            // including clearing a folder (target null) or picking one where none was set.
            if (target != state.initiallySelected.firstOrNull()) {
                analyticsHelper.logAddToFolderApplied(
                    source = state.source,
                    added = if (target != null) 1 else 0,
                    removed = if (target == null) 1 else 0,
                    created = state.createdIds.size,
                )
                callback?.invoke(target)
            }
            return
        }
        // Example: initially {1, 2}, selected {2, 5} gives add {5} and remove {1}.
        val add = state.selected - state.initiallySelected
        val remove = state.initiallySelected - state.selected
        if (add.isEmpty() && remove.isEmpty()) return // pure no-op: nothing to apply
        screenModelScope.launch(block = AddToFolderViewModelDoneClosure2(state, this, add, remove))
    }
}
