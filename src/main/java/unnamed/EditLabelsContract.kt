/*
 * Defines the state, user events and one-shot effects of a label editing screen on top of the
 * UiState, UiEvent and UiEffect markers; events carry the user's input and State holds what is
 * shown.
 */
package unnamed

import com.peldedex.zentetro.presentation.mvi.UiEffect
import com.peldedex.zentetro.presentation.mvi.UiEvent
import com.peldedex.zentetro.presentation.mvi.UiState
import database.Label

interface EditLabelsContract {
    /**
     * Defaults give an empty list, blank input text, no label being edited and the delete dialog
     * hidden.
     */
    data class State(
        val labels: List<Label> = emptyList(),
        val newLabelText: String = "",
        val editingLabelId: Int? = null,
        val showDeleteDialog: Boolean = false,
        val labelToDelete: Int? = null
    ) : UiState

    /**
     * Sealed, so a when over Event can cover every case without an else branch.
     */
    sealed interface Event : UiEvent {
        data class UpdateNewLabelText(val text: String) : Event
        data object CreateLabel : Event
        data class StartEditingLabel(val label: Label) : Event
        data class UpdateLabel(val id: Long, val name: String) : Event
        data class DeleteLabel(val id: Long) : Event
        /**
         * Carries no id; the only label id kept for deletion is State's labelToDelete.
         */
        data object ConfirmDeleteLabel : Event
        data object DismissDeleteDialog : Event
    }

    sealed interface Effect : UiEffect {
        data object LabelCreated : Effect
        data object LabelUpdated : Effect
        data object LabelDeleted : Effect
    }
}
