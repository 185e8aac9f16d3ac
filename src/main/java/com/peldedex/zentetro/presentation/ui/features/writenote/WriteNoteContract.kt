/*
 * Defines the messages of a note-writing screen in an MVI setup. Event values come in from the UI,
 * State is the immutable snapshot to render, and Effect values are one-off actions such as
 * navigation or a saved notice.
 */
package com.peldedex.zentetro.presentation.ui.features.writenote

import com.peldedex.zentetro.domain.model.ErrorDialogContent
import com.peldedex.zentetro.presentation.mvi.UiEffect
import com.peldedex.zentetro.presentation.mvi.UiEvent
import com.peldedex.zentetro.presentation.mvi.UiState

interface WriteNoteContract {
    
    /**
     * Event is sealed, so every subtype is listed here and a when over Event can be exhaustive
     * without an else branch.
     */
    sealed interface Event : UiEvent {
        data class LoadExistingNote(val recordingId: Int) : Event
        data class UpdateTitle(val title: String) : Event
        data class UpdateContent(val content: String) : Event
        data object SaveNote : Event
        data object SaveAndNavigateBack : Event
        data object NavigateBack : Event
        data object ShowPaywall : Event
        data object HidePaywall : Event
        data object OnBackPressed : Event
        data object ConfirmSaveAndExit : Event
        data object DiscardAndExit : Event
        data object DismissUnsavedDialog : Event
    }
    
    /**
     * Every field has a default, so State() starts with recordingId null, empty text, noteType
     * "text" and both isLoading and isSaving false. Changes are made with copy.
     */
    data class State(
        val recordingId: Int? = null,
        val title: String = "",
        val content: String = "",
        val initialTitle: String = "",
        val initialContent: String = "",
        val isLoading: Boolean = false,
        val isSaving: Boolean = false,
        val isValid: Boolean = false,
        val hasUnsavedChanges: Boolean = false,
        val isPlainText: Boolean = false,
        val noteType: String = "text",
        val showPaywall: Boolean = false,
        val paywallDismissTimeout: Long = 5,
        val errorContent: ErrorDialogContent? = null,
        val showUnsavedChangesDialog: Boolean = false
    ) : UiState
    
    /**
     * Among the effects, only NavigateToTranscript carries data: the recordingId of the target.
     */
    sealed interface Effect : UiEffect {
        data object NavigateBack : Effect
        data object ShowNoteSaved : Effect
        data class NavigateToTranscript(val recordingId: Int) : Effect
    }
}
