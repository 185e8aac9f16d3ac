/*
 * Declares the message types of the main screen's MVI flow: the events it receives, the effects it
 * emits, and the immutable state it renders. Event and Effect are sealed, so a `when` used as an
 * expression over either must handle every case. State is a data class, so a change is made by
 * building a new instance, such as with copy.
 */
package com.peldedex.zentetro.presentation.ui.features.main

import com.peldedex.zentetro.domain.model.ErrorDialogContent
import com.peldedex.zentetro.domain.repository.remote.UpdateInfo
import com.peldedex.zentetro.presentation.model.ResourceUiState
import com.peldedex.zentetro.presentation.mvi.UiEffect
import com.peldedex.zentetro.presentation.mvi.UiEvent
import com.peldedex.zentetro.presentation.mvi.UiState

/**
 * Serves only as a namespace for the nested types and declares no members of its own to implement.
 */
interface MainContract {

    /**
     * Only SetEntryPoint and ToggleAutoDeleteFromDialog carry data; every other event is a
     * singleton data object.
     */
    sealed interface Event : UiEvent {
        data object ShowHardPaywall : Event
        data object ShowNormalPaywall : Event
        data object HidePaywall : Event
        data class SetEntryPoint(val entryPoint: EntryPoint) : Event
        data object SelectUploadAudio : Event
        data object SelectWriteNote : Event
        data object ClearError : Event
        data object CheckWinbackOfferEligibility : Event
        data object DismissWinbackOffer : Event
        data object DismissAppUpdate : Event
        data object StartAppUpdateDownload : Event
        data object InstallAppUpdate : Event
        data object OpenAppStoreForUpdate : Event
        data class ToggleAutoDeleteFromDialog(val enabled: Boolean) : Event
        data object DismissPrivacyCaptureDialog : Event
        data object MarkCallRecordingMenuSeen : Event
        data object CallRecordingMenuOpened : Event
        data object CallRecordingGuideOpened : Event
        data object CallRecordingGuideFinished : Event
    }

    /**
     * Covers navigation and opening the store, apart from State; only OpenStoreForUpdate carries
     * data, the store URL.
     */
    sealed interface Effect: UiEffect {
        data object NavigateToWriteNote : Effect
        data object NavigateToAudioUpload : Effect
        data class OpenStoreForUpdate(val storeUrl: String) : Effect
    }

    /**
     * Only appTheme and userOnboarded lack defaults, so each construction must supply them;
     * appTheme wraps a nullable Boolean, so even a loaded value may be null, while other fields
     * start with defaults such as isInternetAvailable true and error null.
     */
    data class State(
        val appTheme: ResourceUiState<Boolean?>,
        val userOnboarded: ResourceUiState<Boolean>,
        val isUserSubscribed: Boolean = false,
        val isRevenueCatReady: Boolean = false,
        val showHardPaywall: Boolean = false,
        val showNormalPaywall: Boolean = false,
        val entryPoint: EntryPoint = EntryPoint.General,
        val hasSetInitialEntryPoint: Boolean = false,
        val guidedRecordingShown: Boolean = false,
        val callRecordingMenuSeen: Boolean = false,
        val isInternetAvailable: Boolean = true,
        val error: ErrorDialogContent? = null,
        // Winback offer
        val showWinbackOffer: Boolean = false,
        val remoteConfigShowHardPaywall: Boolean = false,
        val remoteConfigHardPaywallDismissTimeoutSeconds: Long = 5L,
        val winbackOfferTimeThresholdMinutes: Long? = null,
        val winbackOfferMinCompletedRecordings: Int = 3,
        val desktopReviewUrl: String? = null,
        // App update
        val appUpdateInfo: UpdateInfo? = null,
        val appUpdateDismissed: Boolean = false,
        val appUpdateDownloadProgress: Float? = null,
        val appUpdateDownloadComplete: Boolean = false,
        val appUpdateInstalling: Boolean = false,
        val appUpdateError: String? = null,
        val appUpdateFilePath: String? = null,
        // Privacy capture
        val showPrivacyCaptureDialog: Boolean = false,
        val privacyCaptureAutoDeleteEnabled: Boolean = true,
        val homeFlags: HomeFlags = HomeFlags()
    ): UiState

    /**
     * State starts at General; whether an entry point has already been set is tracked apart, in
     * hasSetInitialEntryPoint.
     */
    enum class EntryPoint {
        RegisterScreen,
        General,
    }
}
