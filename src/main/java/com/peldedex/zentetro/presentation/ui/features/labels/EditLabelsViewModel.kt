/*
 * Holds the label-editing screen's state and turns UI events into repository calls. On
 * construction it starts collecting the repository's label stream, so the list follows storage
 * without manual reloads. Create, rename and delete each run in screenModelScope, then reset the
 * related state fields and emit a one-shot effect. Deletion takes two steps: DeleteLabel only
 * records the id and opens the dialog, and ConfirmDeleteLabel acts on that recorded id.
 */
package com.peldedex.zentetro.presentation.ui.features.labels

import com.peldedex.zentetro.domain.repository.local.label.LabelRepository
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import kotlinx.coroutines.launch
import unnamed.EditLabelsContract.Effect
import unnamed.EditLabelsContract.Event
import unnamed.EditLabelsContract.State

class EditLabelsViewModel(
    private val labelRepository: LabelRepository
) : BaseViewModel<Event, State, Effect>() {

    init {
        observeLabels()
    }

    override fun createInitialState() = State()

    override fun handleEvent(event: Event) {
        when (event) {
            is Event.UpdateNewLabelText -> {
                setState { copy(newLabelText = event.text) }
            }
            is Event.CreateLabel -> createLabel()
            is Event.StartEditingLabel -> {
                // Ids arrive as Long but state and repository use Int, so toInt() truncates any id
                // outside the Int range.
                setState { copy(editingLabelId = event.label.id.toInt()) }
            }
            is Event.UpdateLabel -> updateLabel(event.id, event.name)
            is Event.DeleteLabel -> {
                setState {
                    copy(
                        showDeleteDialog = true,
                        labelToDelete = event.id.toInt()
                    )
                }
            }
            is Event.ConfirmDeleteLabel -> deleteLabel()
            is Event.DismissDeleteDialog -> {
                setState {
                    copy(
                        showDeleteDialog = false,
                        labelToDelete = null
                    )
                }
            }
        }
    }

    private fun observeLabels() {
        screenModelScope.launch {
            labelRepository.labelsStream.collect { labels ->
                setState { copy(labels = labels) }
            }
        }
    }

    private fun createLabel() {
        // Trimming means whitespace-only input creates nothing and emits no effect.
        val name = currentState.newLabelText.trim()
        if (name.isNotEmpty()) {
            screenModelScope.launch {
                labelRepository.createLabel(name)
                // The field is cleared only after createLabel returns, so if that call throws, the
                // typed text stays.
                setState { copy(newLabelText = "") }
                setEffect { Effect.LabelCreated }
            }
        }
    }

    private fun updateLabel(id: Long, name: String) {
        screenModelScope.launch {
            labelRepository.updateLabel(id.toInt(), name)
            // Editing mode ends only once the repository update has returned.
            setState { copy(editingLabelId = null) }
            setEffect { Effect.LabelUpdated }
        }
    }

    private fun deleteLabel() {
        // With no pending label (null), confirming does nothing and the dialog stays as it is.
        currentState.labelToDelete?.let { labelId ->
            screenModelScope.launch {
                labelRepository.deleteLabel(labelId)
                setState {
                    copy(
                        showDeleteDialog = false,
                        labelToDelete = null
                    )
                }
                setEffect { Effect.LabelDeleted }
            }
        }
    }
}
