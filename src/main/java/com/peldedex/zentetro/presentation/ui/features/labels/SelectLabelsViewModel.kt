/*
 * Shows every label with a search filter and lets the user switch labels on or off for a single
 * recording. At construction, two collectors start: one keeps the full and filtered label lists
 * current, and the other mirrors the recording's assigned label ids into the selection. Toggling
 * writes only to the repository. The selection then changes when the recording-labels stream emits
 * again, and that emission can raise a snackbar.
 */
package com.peldedex.zentetro.presentation.ui.features.labels

import com.peldedex.zentetro.domain.repository.local.label.LabelRepository
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import com.peldedex.zentetro.presentation.ui.features.labels.SelectLabelsContract.Effect
import com.peldedex.zentetro.presentation.ui.features.labels.SelectLabelsContract.Event
import com.peldedex.zentetro.presentation.ui.features.labels.SelectLabelsContract.State
import com.peldedex.zentetro.presentation.utils.getStringOutsideComposable
import database.Label
import kotlinx.coroutines.launch
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.label_assigned_snackbar

/**
 * Screen model for label selection.
 *
 * This component manages the business logic for label selection, including
 * label filtering, selection management, and label assignment operations.
 * It follows the MVI pattern using the BaseViewModel.
 *
 * @property labelRepository Repository for managing labels and their associations with recordings.
 * @property recordingId ID of the recording to assign/remove labels.
 */
class SelectLabelsViewModel(
    private val labelRepository: LabelRepository,
    private val recordingId: Int,
) : BaseViewModel<Event, State, Effect>() {
    // Track previous label count for snackbar
    private var previousLabelCount = 0

    /**
     * Both collectors start here, so the state begins filling before any event arrives.
     */
    init {
        observeLabels()
        observeRecordingLabels()
    }

    override fun createInitialState(): State = State()

    override fun handleEvent(event: Event) {
        when (event) {
            is Event.UpdateSearchQuery ->
                setState {
                    // An empty query keeps every label, because contains with an empty string is
                    // always true.
                    copy(
                        searchQuery = event.query,
                        filteredLabels = labels.filter { it.name.contains(event.query, ignoreCase = true) },
                    )
                }
            is Event.ToggleLabel -> toggleLabel(event.label)
            // Clears the flag and the message together, so the snackbar does not show stale text.
            Event.DismissSnackbar -> setState { copy(showLabelAssignedSnackbar = false, snackbarMessage = null) }
        }
    }

    private fun observeLabels() {
        screenModelScope.launch {
            // Reapplies the current search query to each new label list, so filteredLabels stays
            // in step when labels are added or removed while a search is active.
            labelRepository.labelsStream.collect { labels ->
                setState {
                    copy(
                        labels = labels,
                        filteredLabels =
                            if (searchQuery.isEmpty()) {
                                labels
                            } else {
                                labels.filter { it.name.contains(searchQuery, ignoreCase = true) }
                            },
                    )
                }
            }
        }
    }

    private fun observeRecordingLabels() {
        screenModelScope.launch {
            labelRepository.getRecordingLabelsStream(recordingId).collect { recordingLabels ->
                val newCount = recordingLabels.size

                // Check for newly assigned labels
                if (previousLabelCount > 0 && newCount > previousLabelCount) {
                    setState {
                        copy(
                            selectedLabelIds = recordingLabels.map { it.id }.toSet(),
                            showLabelAssignedSnackbar = true,
                            snackbarMessage = getStringOutsideComposable(Res.string.label_assigned_snackbar),
                        )
                    }
                } else {
                    setState {
                        copy(
                            selectedLabelIds = recordingLabels.map { it.id }.toSet(),
                            showLabelAssignedSnackbar = false,
                        )
                    }
                }

                // Updated after setState, so the next emission is compared with this one.
                previousLabelCount = newCount
            }
        }
    }

    private fun toggleLabel(label: Label) {
        screenModelScope.launch {
            // Chooses remove or assign from the selection mirrored from the stream, not from local
            // toggles.
            if (currentState.selectedLabelIds.contains(label.id)) {
                labelRepository.removeLabelFromRecording(recordingId, label.id.toInt())
            } else {
                labelRepository.assignLabelToRecording(recordingId, label.id.toInt())
            }
            // Sent after the repository call completes, whichever way the label was toggled.
            setEffect { Effect.LabelsUpdated }
        }
    }
}
