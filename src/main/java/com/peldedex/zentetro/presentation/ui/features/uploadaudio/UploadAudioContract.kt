/*
 * Defines the inputs, state and one-shot outputs of an audio upload screen in an MVI pattern, with
 * no logic of its own. Events carry user actions in, State holds the file, upload, error,
 * permission, paywall and usage-counter fields as one immutable snapshot, and Effects carry
 * navigation out once.
 */
package com.peldedex.zentetro.presentation.ui.features.uploadaudio

import com.peldedex.zentetro.domain.model.usage.FeatureAccessResult
import com.peldedex.zentetro.domain.model.usage.UsageCounterState
import com.peldedex.zentetro.platform.filepicker.PickedFile
import com.peldedex.zentetro.presentation.mvi.UiEffect
import com.peldedex.zentetro.presentation.mvi.UiEvent
import com.peldedex.zentetro.presentation.mvi.UiState

/**
 * MVI Contract for UploadAudio feature
 */
interface UploadAudioContract {

    /**
     * Immutable state representing the current UI state
     */
    data class State(
        val selectedFile: PickedFile? = null,
        val isFileValid: Boolean = false,
        val isUploading: Boolean = false,
        val uploadProgress: Float = 0f,
        val showError: Boolean = false,
        val errorTitle: String = "",
        val errorMessage: String = "",
        val showPermissionDialog: Boolean = false,

        // Subscription state
        val isSubscribed: Boolean = false,
        val showPaywall: Boolean = false,
        val paywallDismissTimeout: Long = 5,

        // Error dialogs
        val showSubscriptionDialog: Boolean = false,
        val subscriptionDialogTitle: String = "",
        val subscriptionDialogMessage: String = "",
        val subscriptionDialogLimit: String? = null,

        val featureAccessResult: FeatureAccessResult? = null,
        val audioImportsCounter: UsageCounterState? = null
    ) : UiState

    /**
     * One-time effects that the UI should react to
     */
    sealed interface Effect : UiEffect {
        /**
         * Shares its simple name with Event.NavigateBack but is a distinct type, so code importing
         * both must qualify it as Effect.NavigateBack.
         */
        data object NavigateBack : Effect
        /**
         * Carries the recording to open as a plain Int id.
         */
        data class OpenTranscript(val recordingId: Int) : Effect
    }

    /**
     * User actions/events
     */
    sealed interface Event : UiEvent {
        // File selection
        data object SelectAudioFile : Event
        /**
         * The only event with a file payload; State.selectedFile defaults to null until a file is
         * chosen.
         */
        data class FileSelected(val file: PickedFile) : Event

        // Upload
        data object UploadFile : Event

        // Navigation
        data object NavigateBack : Event

        // Error handling
        data object DismissError : Event

        // Permission
        data object DismissPermissionDialog : Event
        /**
         * Data objects have a single instance, so any two occurrences compare equal and carry no
         * data.
         */
        data object RequestMediaPermission : Event

        // Subscription
        data object ShowPaywall : Event
        /**
         * State.paywallDismissTimeout is a Long defaulting to 5 with no unit stated.
         */
        data object HidePaywall : Event

        // Error dialogs
        data object DismissSubscriptionDialog : Event
        /**
         * Like DismissUpgradePrompt below, it has no payload.
         */
        data object SubscribeFromDialog : Event
        data object DismissUpgradePrompt : Event
    }
}
